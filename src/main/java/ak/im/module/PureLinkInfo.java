/*
 * Gson model of a link-preview reply: a numeric return code, a description text and a nested
 * Article carrying the title, title image URL, description and content URL. Both classes expose
 * plain getters and setters, and each has a toString that prints its fields for logging.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class PureLinkInfo {

    @SerializedName("return_code")
    public int return_code;

    @SerializedName("description")
    public String description;

    /**
     * Stays null when the JSON has no "article_info" object, so callers must check it before
     * reading the article.
     */
    @SerializedName("article_info")
    public Article articleInfo;

    public Article getArticleInfo() {
        return articleInfo;
    }

    public String getDescription() {
        return description;
    }

    public int getReturn_code() {
        return return_code;
    }

    public void setArticleInfo(Article articleInfo) {
        this.articleInfo = articleInfo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    /**
     * Static nested class, so Gson and callers can build it without an enclosing PureLinkInfo.
     */
    public static class Article{
        @SerializedName("title")
        public String title;

        @SerializedName("title_img_url")
        public String title_img_url;

        @SerializedName("description")
        public String description;

        @SerializedName("content_url")
        public String content_url;
        public String getContent_url() {
            return content_url;
        }

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_img_url() {
            return title_img_url;
        }

        public void setContent_url(String content_url) {
            this.content_url = content_url;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitle_img_url(String title_img_url) {
            this.title_img_url = title_img_url;
        }

        @Override
        public String toString() {
            // The label printed for title is "articleTitle", not the field name.
            return "Article{" +
                    "articleTitle='" + title + '\'' +
                    ", title_img_url='" + title_img_url + '\'' +
                    ", description='" + description + '\'' +
                    ", content_url='" + content_url + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // return_code is an int, yet it is printed inside quotes like the text fields, e.g.
        // return_code='0'.
        return "PureLinkInfo{" +
                "return_code='" + return_code + '\'' +
                ", description='" + description + '\'' +
                ", articleInfo=" + articleInfo +
                '}';
    }
}
