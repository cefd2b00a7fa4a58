/*
 * Holds one walkthrough slide in three public, mutable fields set by the constructor; both image
 * fields take drawable resource IDs.
 */
package app.model;

/**
 * One page of the how-to walkthrough: its number image, title and main image.
 */
public class Slide {
    public int numberImage;
    public String title;
    public int mainImage;

    public Slide(int numberImage, String title, int mainImage) {
        this.numberImage = numberImage;
        this.title = title;
        this.mainImage = mainImage;
    }
}
