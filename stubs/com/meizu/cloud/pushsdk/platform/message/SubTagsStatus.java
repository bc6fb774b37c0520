// Stands in for the Meizu push SDK's sub-tags status: the base status plus push id and tags.
package com.meizu.cloud.pushsdk.platform.message;

import java.util.List;

public class SubTagsStatus extends BasicPushStatus {
    private final String pushId;
    private final List<Tag> tagList;

    public SubTagsStatus(String code, String message, String pushId, List<Tag> tagList) {
        super(code, message);
        this.pushId = pushId;
        this.tagList = tagList;
    }

    public String getPushId() {
        return pushId;
    }

    public List<Tag> getTagList() {
        return tagList;
    }

    public static class Tag {
        private final int tagId;
        private final String tagName;

        public Tag(int tagId, String tagName) {
            this.tagId = tagId;
            this.tagName = tagName;
        }

        public int getTagId() {
            return tagId;
        }

        public String getTagName() {
            return tagName;
        }
    }
}
