/*
 * Gson fills these by field name, so the outer and the inner posterList share one JSON key but
 * hold different types: the top one lists categories, each category's one lists posters, and any
 * missing key stays null.
 */
package com.melnora.storymaker.request;

import java.util.List;

/** Story templates by category, each with a half image (the editor's template) and a full one. */
public class StoryResponse {
    private List<PosterList> posterList;

    public List<PosterList> getPosterList() {
        return posterList;
    }

    public static class PosterList {
        private String posterCategoryName;
        private List<PosterList_> posterList;

        public String getPosterCategoryName() {
            return posterCategoryName;
        }

        public List<PosterList_> getPosterList() {
            return posterList;
        }
    }

    public static class PosterList_ {
        private String halfImage;
        private String fullImage;

        public String getHalfImage() {
            return halfImage;
        }

        public String getFullImage() {
            return fullImage;
        }
    }
}
