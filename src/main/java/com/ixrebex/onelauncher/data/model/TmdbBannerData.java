/*
 * Gson model of one TMDB banner item: title, synopsis, media type, year, rating and image URL. The
 * snake_case JSON keys map to fields through SerializedName, and the class exposes getters only.
 */
package com.ixrebex.onelauncher.data.model;

import com.google.gson.annotations.SerializedName;

public final class TmdbBannerData {
    private String title;
    private String overview;
    @SerializedName("media_type") private String mediaType;
    private String year;
    /**
     * When the JSON has no rating, this primitive keeps its default of 0.0.
     */
    private double rating;
    @SerializedName("image_url") private String imageUrl;

    public String getTitle() { return title; }
    public String getOverview() { return overview; }
    public String getMediaType() { return mediaType; }
    public String getYear() { return year; }
    public double getRating() { return rating; }
    public String getImageUrl() { return imageUrl; }
}
