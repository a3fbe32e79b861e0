/*
 * Plain holders that Gson fills by field name from the server's JSON, so a renamed field stops
 * matching; a list or URL missing from the JSON stays null, and the getters hand it back as
 * stored.
 */
package com.melnora.storymaker.request;

import java.util.List;

/** The sticker catalogue as the sticker server sends it: categories, each with its stickers. */
public class Stickercatresponse {
    private List<CategoryWiseStickerList> categoryWiseStickerList;

    public List<CategoryWiseStickerList> getCategoryWiseStickerList() {
        return categoryWiseStickerList;
    }

    public static class CategoryWiseStickerList {
        private String categoryId;
        private List<StickerList> stickerList;

        public String getCategoryId() {
            return categoryId;
        }

        public List<StickerList> getStickerList() {
            return stickerList;
        }

        public static class StickerList {
            private String stickerImage;

            public String getStickerImage() {
                return stickerImage;
            }
        }
    }
}
