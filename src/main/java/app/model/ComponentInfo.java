/*
 * Plain mutable holder for one stored component. Every getter and setter only reads or writes its
 * field, with no checks, so sizes, opacity or hue are kept exactly as set. Only stcOpacity,
 * isUnlocked, colorType and stcHue start with non-default values. All other numbers start at zero
 * and all other strings at null.
 */
package app.model;

/**
 * A row of COMPONENT_INFO: a shape, the image inside a shape, or a sticker. Each field is named
 * after its column. A new sticker is opaque, unhued, unlocked and coloured.
 */
public class ComponentInfo {
    private int compId;
    private int templateId;
    /**
     * Position and angles are floats and may hold fractions, while width and height are whole
     * ints.
     */
    private float posX;
    private float posY;
    private int width;
    private int height;
    private float rotation;
    private float yRotation;
    /**
     * resId is held as text rather than an int.
     */
    private String resId;
    private String type;
    /**
     * order is only stored; nothing in this class sorts by it or keeps it unique.
     */
    private int order;
    private int stcColor;
    /**
     * Starts at 100. No range is enforced, so the setter accepts any int.
     */
    private int stcOpacity = 100;
    /**
     * An int flag rather than a boolean. It starts at 1, and any other value that is set is kept
     * as it is.
     */
    private int isUnlocked = 1;
    private int leftMargin;
    private int topMargin;
    /**
     * Defaults to the text "colored". The setter accepts any string, including null.
     */
    private String colorType = "colored";
    /**
     * Starts at 1, not 0.
     */
    private int stcHue = 1;
    /**
     * editable is a String, not a boolean.
     */
    private String editable;
    /**
     * Unlike stcOpacity, scaleXy has no initial value, so a new object reports 0 until it is set.
     */
    private float scaleXy;
    private String filterType;
    private int filterSeekValue;
    /**
     * fieldOne to fieldFour carry no meaning within this class: two ints and two strings, stored
     * and returned unchanged.
     */
    private int fieldOne;
    private int fieldTwo;
    private String fieldThree;
    private String fieldFour;

    public int getCompId() {
        return compId;
    }

    public void setCompId(int compId) {
        this.compId = compId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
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

    public float getYRotation() {
        return yRotation;
    }

    public void setYRotation(float yRotation) {
        this.yRotation = yRotation;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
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

    public int getStcColor() {
        return stcColor;
    }

    public void setStcColor(int stcColor) {
        this.stcColor = stcColor;
    }

    public int getStcOpacity() {
        return stcOpacity;
    }

    public void setStcOpacity(int stcOpacity) {
        this.stcOpacity = stcOpacity;
    }

    public int getIsUnlocked() {
        return isUnlocked;
    }

    public void setIsUnlocked(int isUnlocked) {
        this.isUnlocked = isUnlocked;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public String getColorType() {
        return colorType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public int getStcHue() {
        return stcHue;
    }

    public void setStcHue(int stcHue) {
        this.stcHue = stcHue;
    }

    public String getEditable() {
        return editable;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public float getScaleXy() {
        return scaleXy;
    }

    public void setScaleXy(float scaleXy) {
        this.scaleXy = scaleXy;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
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
