package com.altatro.elbetor.sdk;

/**
 * Images the QR scanner draws, as base64 PNG: plain placeholders (a blue logo square, a red cancel
 * square and a green gallery square).
 */
final class PCWebServiceController {

    private PCWebServiceController() {
    }

    static final String LOGO_IMAGE = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAZElEQVR4nO3PMQ0AIADAMEwgEZ84AxEcDcmO/d2Ya5+fGxrQgAY0oAENaEADGtCABjSgAQ1oQAMa0IAGNKABDWhAAxrQgAY0oAENaEADGtCABjSgAQ1oQAMa0IAGNKABDWjAaxeBRwItMjvWgAAAAABJRU5ErkJggg==";
    static final String CANCEL_ICON = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAL0lEQVR4nO3OIQEAAAgDsMd5/xDUghiYifll2v0UAQEBAQEBAQEBAQEBAQGB78AB6WlUee0rjOgAAAAASUVORK5CYII=";
    static final String GALLERY_ICON = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAL0lEQVR4nO3OIQEAAAgDMBIh6Ed2iHEzMb/qnUsqAQEBAQEBAQEBAQEBAQGBdOABQ4pwauQysMAAAAAASUVORK5CYII=";
}
