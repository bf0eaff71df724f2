/*
 * Parses an ad's comment list with Gson. Each entry holds the text, the author's name and picture,
 * and the creation time as the server sends it. The time is kept as text and not parsed here.
 */
package module.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The comments on an ad, oldest first.
 */
public class Comment {

    private boolean status;
    private String message;
    private List<CommentData> result;

    public boolean isStatus() {
        return status;
    }

    public List<CommentData> getResult() {
        return result;
    }

    public static class CommentData {
        private String comment;
        /**
         * Renamed from user_name; without the annotation Gson would look for a userName key and
         * leave the field null.
         */
        @SerializedName("user_name")
        private String userName;
        @SerializedName("user_picture")
        private String userPicture;
        @SerializedName("created_at")
        private String createdAt;

        public String getComment() {
            return comment;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserPicture() {
            return userPicture;
        }

        public String getCreatedAt() {
            return createdAt;
        }
    }
}
