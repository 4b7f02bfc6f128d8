/*
 * Holds one review. It is read from JSON by Gson, or built through the setters for a new review.
 * Approval and author have getters only, so they come only from the server.
 */
package com.calravik.jewelfie.jfnetworklib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A review of a catalog item: title, text, rating and date, and the author once the server
 * has stored it.
 */
public class ProductReview implements Serializable {

    @SerializedName("Title")
    private String title;

    @SerializedName("Post")
    private String post;

    /**
     * A primitive float, so a response without Rating reads as 0.
     */
    @SerializedName("Rating")
    private float rating;

    @SerializedName("ReviewDate")
    private String reviewDate;

    /**
     * IsApproved is read into approved and exposed through isApproved; a missing key or a review
     * built by hand gives false.
     */
    @SerializedName("IsApproved")
    private boolean approved;

    /**
     * With no setter, author stays null on a review built through the setters.
     */
    @SerializedName("Author")
    private Author author;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getReviewDate() {
        return reviewDate;
    }

    public void setReviewDate(String reviewDate) {
        this.reviewDate = reviewDate;
    }

    public boolean isApproved() {
        return approved;
    }

    public Author getAuthor() {
        return author;
    }

    /**
     * The user who wrote the review.
     */
    public static class Author implements Serializable {

        /**
         * Author only holds a read-only first and last name; either one is null when its key is
         * missing.
         */
        @SerializedName("FirstName")
        private String firstName;

        @SerializedName("LastName")
        private String lastName;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }
    }
}
