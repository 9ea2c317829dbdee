// Stand-in for Umeng share SDK's UMWeb: a link card (URL, title, description, thumbnail).
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** The text handed to the receiving app: title, description and link, one a line. */
    public String toText() {
        StringBuilder text = new StringBuilder();
        if (title != null) text.append(title).append('\n');
        if (description != null && description.trim().length() > 0) text.append(description).append('\n');
        return text.append(url).toString();
    }
}
