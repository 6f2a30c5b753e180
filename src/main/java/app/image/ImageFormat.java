/*
 * Defines the four image formats JPG, GIF, PNG and BMP as enum constants.
 */
package app.image;

public enum ImageFormat {
	JPG, GIF, PNG, BMP;
}
