package com.melnora.storymaker.request;

import retrofit2.Call;
import retrofit2.http.GET;

/** The sticker server's API, relative to the base_url string resource. */
public interface RequestAPI {
    @GET("stickers")
    Call<Stickercatresponse> getAllStickers();
}
