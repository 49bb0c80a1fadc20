/*
 * A plain holder for one template's values: each private field has a getter that returns it and a
 * setter that replaces it, with no checks or conversion. Until set, the ints read 0 and the
 * strings read null, so a new instance describes a zero-sized template with no thumbnail, frame or
 * filter. Flags and levels such as isSquare and the progress and seek values are kept as plain
 * ints, not booleans or floats.
 */
package app.model;

/**
 * A row of TEMPLATES: the template's thumbnail, background, size and settings. Each field is
 * named after its column.
 */
public class TemplateInfo {
    /**
     * TextInfo carries a templateId field of the same name and type.
     */
    private int templateId;
    private String thumbUri;
    private String frameUri;
    private String type;
    private String resAddress;
    private String bgType;
    private int width;
    private int height;
    private int textureProgress;
    private int isSquare;
    private int blurProgress;
    private String filterType;
    private int filterSeekValue;
    private int fieldOne;
    private int fieldTwo;
    private String fieldThree;
    private String fieldFour;

    public int getTemplateId() {
        return templateId;
    }

    /**
     * Any int is kept, including 0 or a negative number.
     */
    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    /**
     * Any string is kept as given, null included.
     */
    public void setThumbUri(String thumbUri) {
        this.thumbUri = thumbUri;
    }

    public String getFrameUri() {
        return frameUri;
    }

    public void setFrameUri(String frameUri) {
        this.frameUri = frameUri;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResAddress() {
        return resAddress;
    }

    public void setResAddress(String resAddress) {
        this.resAddress = resAddress;
    }

    public String getBgType() {
        return bgType;
    }

    public void setBgType(String bgType) {
        this.bgType = bgType;
    }

    /**
     * A whole number; nothing here ties it to height or to isSquare.
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getTextureProgress() {
        return textureProgress;
    }

    public void setTextureProgress(int textureProgress) {
        this.textureProgress = textureProgress;
    }

    public int getIsSquare() {
        return isSquare;
    }

    public void setIsSquare(int isSquare) {
        // Stored as given; the int is not limited to 0 and 1 here.
        this.isSquare = isSquare;
    }

    public int getBlurProgress() {
        return blurProgress;
    }

    public void setBlurProgress(int blurProgress) {
        this.blurProgress = blurProgress;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        // Stored as given; nothing here checks it against filterSeekValue.
        this.filterType = filterType;
    }

    public int getFilterSeekValue() {
        return filterSeekValue;
    }

    public void setFilterSeekValue(int filterSeekValue) {
        this.filterSeekValue = filterSeekValue;
    }

    public int getFieldOne() {
        return fieldOne;
    }

    public void setFieldOne(int fieldOne) {
        this.fieldOne = fieldOne;
    }

    public int getFieldTwo() {
        return fieldTwo;
    }

    public void setFieldTwo(int fieldTwo) {
        this.fieldTwo = fieldTwo;
    }

    public String getFieldThree() {
        return fieldThree;
    }

    public void setFieldThree(String fieldThree) {
        this.fieldThree = fieldThree;
    }

    public String getFieldFour() {
        return fieldFour;
    }

    public void setFieldFour(String fieldFour) {
        this.fieldFour = fieldFour;
    }
}
