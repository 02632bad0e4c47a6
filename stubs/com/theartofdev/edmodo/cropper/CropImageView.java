/*
 * Stand-in for the image cropper library's CropImageView (com.theartofdev.edmodo.cropper), which
 * no registry serves: only the guideline setting that the app names.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
