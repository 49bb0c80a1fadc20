/*
 * A plain holder for one text layer: getters and setters pass values through unchecked, and
 * PictureDialogs fills one from its views in getTextInfo and applies one in setTextInfo. Position
 * and size describe the inner text box, without the layer's margins. Until set, the ints read 0
 * and the strings null.
 */
package app.model;

/**
 * A row of TEXT_INFO: a text with its font, colours, background and place. Each field is named
 * after its column.
 */
public class TextInfo {
    private int textId;
    private int templateId;
    private String text;
    /**
     * PictureDialogs loads a non-empty name other than "default" as a font asset path, and saves
     * null as empty.
     */
    private String fontName;
    private int textColor;
    /**
     * Read by PictureDialogs as a percent: 100 is opaque, 50 half.
     */
    private int textAlpha;
    private int shadowColor;
    /**
     * PictureDialogs uses it as the shadow's blur radius and half of it as the offset; 0 gives no
     * shadow.
     */
    private int shadowProg;
    /**
     * A drawable resource name; null or "0" tells PictureDialogs to use bgColor instead.
     */
    private String bgDrawable;
    private int bgColor;
    /**
     * Read as 0 to 255, so 255 is opaque.
     */
    private int bgAlpha;
    /**
     * The box's top-left corner in the parent's coordinates; PictureDialogs places the view
     * padding pixels up and left of it.
     */
    private float posX;
    private float posY;
    private int width;
    private int height;
    /**
     * In degrees, as View.setRotation takes it.
     */
    private float rotation;
    /**
     * PictureDialogs always saves TEXT here.
     */
    private String type;
    private int order;
    /**
     * PictureDialogs saves 1 when the layer takes touches and 0 when locked.
     */
    private int isUnlocked;
    private int internalMargin;
    /**
     * When null, PictureDialogs keeps the value it already has.
     */
    private String editable;
    /**
     * "L", "C" or "R" as PictureDialogs reads it; null or anything else centres.
     */
    private String gravity;
    private int fieldOne;
    private int fieldTwo;
    private String fieldThree;
    private String fieldFour;

    public int getTextId() {
        return textId;
    }

    public void setTextId(int textId) {
        this.textId = textId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProg() {
        return shadowProg;
    }

    public void setShadowProg(int shadowProg) {
        this.shadowProg = shadowProg;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getIsUnlocked() {
        return isUnlocked;
    }

    public void setIsUnlocked(int isUnlocked) {
        this.isUnlocked = isUnlocked;
    }

    public int getInternalMargin() {
        return internalMargin;
    }

    public void setInternalMargin(int internalMargin) {
        this.internalMargin = internalMargin;
    }

    public String getEditable() {
        return editable;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public String getGravity() {
        return gravity;
    }

    public void setGravity(String gravity) {
        this.gravity = gravity;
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
