package com.torrolin.storymaker;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.resources.ColorRes;
import app.resources.DecodeOptions;
import app.resources.DrawableIds;
import app.resources.FontUtils;
import app.resources.Ids;
import app.resources.Strings;
import app.filter.PickerCallback;
import editing.CurrentFilter;
import callbacks.ActivityCallbacks;
import app.media.DeviceUtils;
import app.media.ImageUtils;
import app.media.MediaHelper;
import app.model.BitmapLoader;
import app.model.ColorDialogs;
import app.model.PictureDialogs;
import app.model.StickerView;
import app.model.TemplateInfo;
import app.model.TextInfo;
import picker.BitmapResultListener;
import adapters.ColorAdapter2;
import adapters.DrawableAdapter2;
import adapters.FontChooserAdapter;
import adapters.ImageListAdapter;
import adapters.TabPagerAdapter;
import adapters.ThumbnailAdapter2;
import com.torrolin.storymaker.edit_image.PhotoEditor;
import com.torrolin.storymaker.utility.GuidelineImageView;
import java.io.Serializable;
import java.util.HashMap;
import uz.shift.colorpicker.LineColorPicker;

public class CreatePictureActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,ColorDialogs.ColorDialogListener, View.OnDragListener, PickerCallback,
        PictureDialogs.PictureDialogListener,StickerView.StickerListener, ActivityCallbacks {
    /**
     * Static, so these bitmaps outlive this instance. Results from other screens write them here.
     */
    public static Bitmap originalBitmap;
    public static Bitmap pictureBitmap;
    private RecyclerView colorRecycler;
    private ImageListAdapter templateAdapter;
    ImageButton btnStickerTool;
    ImageButton btnFilterTool;
    private CurrentFilter currentFilter;
    Button btnBack;
    FrameLayout adContainer;
    ImageButton alignToggleButton;
    private RelativeLayout editorContainer;
    GuidelineImageView guidelineView;
    private RelativeLayout canvasLayout;
    private StoryMakerApplication app;
    int initialValue;
    View canvasDivider;
    String pendingFilePath;
    private BitmapResultListener adHelperFirst;
    View overlayView;
    String selectedItemName;
    private BitmapResultListener adHelperSecond;
    private View contentView;
    LinearLayout fontPickerRow;
    private MediaHelper.SaveResult saveResult;
    private LineColorPicker borderColorPicker;
    SeekBar opacitySeekBar;
    private LineColorPicker shadowColorPicker;
    private Bitmap currentBitmap;
    private LineColorPicker textColorPicker;
    private Bitmap cropBitmap;
    private LineColorPicker backgroundColorPicker;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    Button saveButton;
    RelativeLayout colorPanelLayout2;
    RelativeLayout colorAdjustPanel2;
    RelativeLayout alignLayout;
    RelativeLayout stickerLayer;
    RelativeLayout fontOptions;
    RelativeLayout colorAdjustPanel;
    RelativeLayout alignPanelLayout2;
    private RelativeLayout canvasLayout2;
    RelativeLayout alignButtonGroup;
    private RelativeLayout mainContainer;
    private Animation fadeOutAnimation;
    FontChooserAdapter fontHelper;
    float canvasWidth2;
    private SeekBar borderSeekBar2;
    private RelativeLayout colorTabOne;
    float canvasHeight2;
    SharedPreferences preferences;
    private RelativeLayout colorTabTwo;
    private ViewPager tabview;
    private SeekBar alphaSeekBar2;
    DrawableAdapter2 colorHelper;
    private RelativeLayout colorTabThree;
    private SeekBar brightnessSeekBar2;
    private RelativeLayout colorTabFour;
    private TabPagerAdapter filterPagerAdapter;
    private SeekBar backgroundAlphaSeekBar;
    ColorAdapter2 colorAdapter2;
    ThumbnailAdapter2 adapterStickers;
    ThumbnailAdapter2 adapterTextures;
    ImageView templateImage;
    ScrollView scrollView;
    TextView titleText;
    ImageView backgroundView;
    ImageView cropImage;
    private LinearLayout colorOptionsLayout;
    private LinearLayout textOptionsLayout;
    private RecyclerView backgroundList;
    private LinearLayout fillPanel;
    private RecyclerView recyclerTextures;
    private LinearLayout simpleWordChoice;
    private RecyclerView colorList;
    ImageButton backButton;
    private final int requestCode;
    String editMode;
    String backgroundType;
    String currentFontName;
    int currentIndex;
    private boolean borderVisible;
    SeekBar intensitySeekBar;
    String picturePath;
    int filterValue;
    private int currentPosition;
    private float scaleX;
    HashMap bitmapByTag;
    HashMap filterByTag;
    HashMap filterIndexByPosition;
    int colorValue2;
    private String backgroundKey;
    private int backgroundMode;
    private TemplateInfo currentItem;
    private int shadowProgress2;
    private int borderPadding;
    int backgroundColorValue2;
    private View activeColorView;
    private boolean isDragging;
    private View[] colorButtons;
    private ImageView[] colorIconViews;
    private TextView[] labelViews;
    String fontName;
    String backgroundColorHex;
    String cachedName;
    int colorValue3;
    int colorValue1;
    int textShadowProgress;
    int lastAlignValue;
    int bgAlphaProgress;
    int backgroundColorValue;
    float lastScaleValue;
    int currentTextColor;
    int currentStickerColor;
    int backgroundIndex;
    boolean permissionRequested;

    // Stores every layer of the canvas under the given template id, text layers directly, the rest through saveStickerInfo.
    private void saveLayers(long templateId, DatabaseHandler dbHandler, int startOrder) {
        int count = stickerLayer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = stickerLayer.getChildAt(i);
            if (child instanceof PictureDialogs) {
                TextInfo textInfo = ((PictureDialogs) child).getTextInfo();
                // Order follows the child index, so layers are stored bottom to top starting at
                // startOrder.
                textInfo.setTemplateId((int) templateId);
                textInfo.setOrder(startOrder + i);
                textInfo.setType("TEXT");
                dbHandler.insertTextInfo(textInfo, null);
            } else {
                saveStickerInfo(templateId, i, 2018, dbHandler, startOrder + i);
            }
        }
    }

    private void resetBackground() {
        clearSelection("remove");
        backgroundKey = FontUtils.backgroundKeys[backgroundIndex];
        backgroundMode = 4;
        colorAdapter2.selectByName("");
        adapterStickers.selectByName("");
        // The key chosen by backgroundIndex is both kept in backgroundKey and applied as the
        // background.
        new ApplyPictureTask(FontUtils.backgroundKeys[backgroundIndex], "bg", 0).execute("");
    }

    /**
     * The matching icon and its label take the selected color. In FREE_STYLE mode the free-style
     * tool keeps the accent color whether it matches or not. onBackPressed passes 0 so that no
     * icon matches, provided none has id 0.
     */
    public void highlightToolIcon(int viewId) {
        for (int i = 0; i < colorIconViews.length; i++) {
            if (colorIconViews[i].getId() == viewId) {
                if (editMode.equals("FREE_STYLE")) {
                    if (colorIconViews[i].getId() == Ids.freeStyleTool) {
                        colorIconViews[i].setColorFilter(ContextCompat.getColor(this, ColorRes.accentColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        labelViews[i].setTextColor(ContextCompat.getColor(this, ColorRes.accentColor));
                    } else {
                        colorIconViews[i].setColorFilter(ContextCompat.getColor(this, ColorRes.selectedColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        labelViews[i].setTextColor(ContextCompat.getColor(this, ColorRes.selectedColor));
                    }
                } else {
                    colorIconViews[i].setColorFilter(ContextCompat.getColor(this, ColorRes.selectedColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    labelViews[i].setTextColor(ContextCompat.getColor(this, ColorRes.selectedColor));
                }
            } else if (editMode.equals("FREE_STYLE")) {
                if (colorIconViews[i].getId() == Ids.freeStyleTool) {
                    colorIconViews[i].setColorFilter(ContextCompat.getColor(this, ColorRes.accentColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    labelViews[i].setTextColor(ContextCompat.getColor(this, ColorRes.accentColor));
                } else {
                    colorIconViews[i].setColorFilter(null);
                    labelViews[i].setTextColor(ContextCompat.getColor(this, ColorRes.normalColor));
                }
            } else {
                colorIconViews[i].setColorFilter(null);
                labelViews[i].setTextColor(ContextCompat.getColor(this, ColorRes.normalColor));
            }
        }
    }

    /**
     * Copies the opacity of every bordered layer into intensitySeekBar. With several bordered
     * layers the last one wins; with none the bar keeps its value.
     */
    public void syncOpacityWithSelection() {
        int count = stickerLayer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = stickerLayer.getChildAt(i);
            if (view instanceof StickerView) {
                StickerView sticker = (StickerView) view;
                if (sticker.getBorderVisbilty()) {
                    intensitySeekBar.setProgress(sticker.getComponentInfo().getOpacity());
                }
            } else if (view instanceof PictureDialogs) {
                PictureDialogs textLayer = (PictureDialogs) view;
                if (textLayer.getBorderVisbilty()) {
                    intensitySeekBar.setProgress(textLayer.getTextInfo().getOpacity());
                }
            }
        }
    }

    public void highlightToolRow(int viewId) {
        for (int i = 0; i < colorButtons.length; i++) {
            if (colorButtons[i].getId() == viewId) {
                colorButtons[i].setBackgroundColor(ContextCompat.getColor(this, ColorRes.selectedRowColor));
            } else {
                colorButtons[i].setBackgroundColor(ContextCompat.getColor(this, ColorRes.normalRowColor));
            }
        }
    }

    /**
     * Returns the index of the first bordered layer, or 0 when none is bordered. That 0 cannot be
     * told apart from the bottom layer being selected.
     */
    public int findSelectedItemIndex() {
        int selectedIndex = 0;
        int count = stickerLayer.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = stickerLayer.getChildAt(i);

            if (child instanceof StickerView && ((StickerView) child).getBorderVisbilty() ||
                    child instanceof PictureDialogs && ((PictureDialogs) child).getBorderVisbilty()) {
                selectedIndex = i;
                break;
            }
        }

        return selectedIndex;
    }

    @Override
    public void onItemSelected(String name, String uri) {
        // The name goes to pendingFilePath and the uri to selectedItemName. Both are kept so the
        // 1903 result can replay onItemChanged after the premium screen returns.
        pendingFilePath = name;
        selectedItemName = uri;
        // The premium screen opens only when isClickAllowed returns true; otherwise nothing
        // happens.
        if (isClickAllowed()) {
            Intent i = new Intent(this, PremiumActivity.class);
            i.putExtra("showRewardVideoDialog", true);
            i.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.STICKER);
            startActivityForResult(i, 1903);
        }
    }

    // Scrolls so that the given view stays between the top of the scroll view and the options panel.
    public void adjustScrollView(View view) {
        if (view == null) {
            return;
        }

        int[] scrollLocation = new int[2];
        scrollView.getLocationOnScreen(scrollLocation);
        int scrollViewTop = scrollLocation[1];

        int[] overlayLocation2 = new int[2];
        canvasDivider.getLocationOnScreen(overlayLocation2);
        int divider = overlayLocation2[1];

        float width = view.getWidth();
        float height = view.getHeight();
        float left = view.getX();
        // getY is relative to the canvas, which sits below overlayView inside the scrolled
        // content. Adding the scroll view's screen top and the overlay height, and subtracting the
        // scroll offset, turns it into a screen coordinate comparable with the panel and divider.
        float top = view.getY() + scrollViewTop + overlayView.getHeight() - scrollView.getScrollY();
        float rotation = view.getRotation();

        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(left, top, left + width, top + height);

        // Rotating about the view's centre makes viewRect the on-screen bounds of the rotated
        // view. mapRect returns a sorted rectangle, so top is the smallest y and bottom the
        // largest.
        matrix.postRotate(
                rotation,
                left + width / 2,
                top + height / 2
        );
        matrix.mapRect(viewRect);

        int maxOverlay = (int) Math.max(viewRect.top, viewRect.bottom);

        int[] panelLocation = new int[2];
        if (view instanceof StickerView) {
            colorOptionsLayout.getLocationOnScreen(panelLocation);
        } else {
            textOptionsLayout.getLocationOnScreen(panelLocation);
        }
        int panel = panelLocation[1];

        int minScroll = (int) Math.min(viewRect.top, viewRect.bottom);
        int belowCanvas = divider - canvasLayout.getHeight();

        boolean belowDownLimit = maxOverlay > panel && divider >= panel;
        boolean inUpperRegion = minScroll < scrollViewTop && belowCanvas <= scrollViewTop;

        // When the view crosses both the panel and the top edge, it cannot be brought fully into
        // sight, so the scroll position is left as it is.
        if (belowDownLimit && inUpperRegion) return;

        // Scroll down
        if (belowDownLimit && !isDragging) {
            // Scroll by how far the view's bottom passes the panel's top, but never so far that
            // the divider rises above the panel. This step is skipped while a layer is being
            // dragged. With maxOverlay 1500, panel 1200, divider 1400 and scroll 100, the target
            // 400 would lift the divider to 1100, so it is clamped to 300 and the divider lands on
            // the panel.
            int scrollDelta = maxOverlay - panel;
            int targetScroll = scrollView.getScrollY() + scrollDelta;

            if (divider - scrollDelta < panel) {
                targetScroll = divider - panel + scrollView.getScrollY();
            }

            scrollView.smoothScrollTo(0, targetScroll);
        }

        // Scroll up
        if (inUpperRegion) {
            // Scroll up by the smaller of the two gaps so that neither the top of the view nor the
            // top of the canvas drops below the top of the scroll view. With scrollViewTop 200,
            // minScroll 150 and belowCanvas 180, the content moves down by 20.
            int reverse1 = scrollViewTop - minScroll;
            int reverse2 = scrollViewTop - belowCanvas;

            int scrollDelta = reverse1 > reverse2 ? reverse2 : reverse1;

            scrollView.smoothScrollTo(0, scrollView.getScrollY() - scrollDelta);
        }
    }

    @Override
    public void onItemChanged(String filePath, String drawableName, boolean isFree) {
        colorPanelLayout2.setVisibility(View.GONE);
        titleText.setText(getResources().getString(Strings.defaultTitle));
        saveButton.setVisibility(View.VISIBLE);
        if (canvasLayout2.getVisibility() == View.VISIBLE) {
            canvasLayout2.startAnimation(fadeOutAnimation);
            canvasLayout2.setVisibility(View.GONE);
        }
        if (mainContainer.getVisibility() == View.VISIBLE) {
            mainContainer.startAnimation(fadeOutAnimation);
            mainContainer.setVisibility(View.GONE);
        }

        if (isFree) {
            adapterTextures = new ThumbnailAdapter2(this, FontUtils.backgroundKeys, preferences, app);
            backgroundList.setAdapter(adapterTextures);

            adapterStickers = new ThumbnailAdapter2(this, FontUtils.textureKeys, preferences, app);
            recyclerTextures.setAdapter(adapterStickers);

            hideTitleText();
        }
        // drawableName is passed first and filePath second.
        runIfEnabled(drawableName, filePath, true);
    }

    @Override
    public void openShare() {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.setData(saveResult.uri);
        intent.putExtra("from", "CreatePicture");
        startActivity(intent);
    }

    public void applyColorToSelection(int color, String way, int findEffectIndex) {
        // A color of 0, which is also Color.TRANSPARENT, is never applied. It closes the color
        // panels and scrolls back to the top instead.
        if (color == 0) {
            scrollToTop();
            if (colorAdjustPanel2.getVisibility() == View.VISIBLE) {
                colorAdjustPanel2.startAnimation(fadeOutAnimation);
                colorAdjustPanel2.setVisibility(View.GONE);
            }
            if (alignLayout.getVisibility() == View.VISIBLE) {
                alignLayout.startAnimation(fadeOutAnimation);
                alignLayout.setVisibility(View.GONE);
            }

        } else if (way.equals("txtShadow")) {
            // Each branch acts only when the top-most layer has the matching type. The color goes
            // to that layer, while findEffectIndex only picks the layer whose border is turned on.
            int count = stickerLayer.getChildCount();
            View selected = stickerLayer.getChildAt(count - 1);

            if (selected instanceof PictureDialogs) {
                PictureDialogs tv = (PictureDialogs) stickerLayer.getChildAt(findEffectIndex);
                tv.setBorderVisibility(true);

                // A shadow progress of 0 would leave the new shadow invisible, so it is raised to
                // 5.
                if (brightnessSeekBar2.getProgress() == 0) {
                    brightnessSeekBar2.setProgress(5);
                }

                colorValue1 = color;
                ((PictureDialogs) selected).setTextShadowColor(color);
                textColorPicker.setColorSelected(false);
            }
        } else if (way.equals("txtBg")) {
            int count = stickerLayer.getChildCount();
            View selected = stickerLayer.getChildAt(count - 1);

            if (selected instanceof PictureDialogs) {
                PictureDialogs tv = (PictureDialogs) stickerLayer.getChildAt(findEffectIndex);
                tv.setBorderVisibility(true);

                // A background alpha of 0 would hide the new color, so it is raised to 127, about
                // half of 255.
                if (backgroundAlphaSeekBar.getProgress() == 0) {
                    backgroundAlphaSeekBar.setProgress(127);
                }

                backgroundColorValue = color;
                backgroundColorHex = "0";

                PictureDialogs tv2 = (PictureDialogs) selected;
                tv2.setBgColor(color);
                tv2.setBgAlpha(backgroundAlphaSeekBar.getProgress());
                backgroundColorPicker.setColorSelected(false);
                colorHelper.setSelectedPosition(-1);
            }
        } else if (way.equals("txtColor")) {
            int count = stickerLayer.getChildCount();
            View selected = stickerLayer.getChildAt(count - 1);

            if (selected instanceof PictureDialogs) {
                PictureDialogs tv = (PictureDialogs) stickerLayer.getChildAt(findEffectIndex);
                tv.setBorderVisibility(true);

                if (backgroundAlphaSeekBar.getProgress() == 0) {
                    backgroundAlphaSeekBar.setProgress(127);
                }

                currentTextColor = color;
                backgroundColorHex = "0";
                ((PictureDialogs) selected).setTextColor(color);
                borderColorPicker.setColorSelected(false);
            }
        } else if (way.equals("stkr")) {
            int count = stickerLayer.getChildCount();
            View selected = stickerLayer.getChildAt(count - 1);

            if (selected instanceof StickerView) {
                StickerView sticker = (StickerView) stickerLayer.getChildAt(findEffectIndex);
                sticker.setBorderVisibility(true);

                currentStickerColor = color;

                StickerView selectedSticker = (StickerView) selected;
                selectedSticker.setColor(color);

                borderSeekBar2.setProgress(1);
                selectedSticker.setColorType("white");
                shadowColorPicker.setColorSelected(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Picker results go to the second listener once permissionRequested is set, otherwise to
        // the first. Both the camera and the gallery handler receive every result.
        if (permissionRequested) {
            ImageUtils.processCameraResult(this, requestCode, resultCode, adHelperSecond,new DecodeOptions());
            ImageUtils.processGalleryResult(this, requestCode, resultCode, intent, adHelperSecond,new DecodeOptions());
        } else {
            ImageUtils.processCameraResult(this, requestCode, resultCode, adHelperFirst,new DecodeOptions());
            ImageUtils.processGalleryResult(this, requestCode, resultCode, intent, adHelperFirst,new DecodeOptions());
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 9083) {
                backgroundMode = 1;

                // pictureBitmap must already be set when this result arrives. The picture is
                // scaled to the canvas size held in canvasWidth2 and canvasHeight2.
                originalBitmap = ImageUtils.resizeBitmap(pictureBitmap, (int) canvasWidth2, (int) canvasHeight2, new DecodeOptions());
                if (editMode.equals("FREE_STYLE")) {
                    currentBitmap = originalBitmap;
                } else {
                    // Outside free style the template overlays are drawn onto the new picture, and
                    // the crop picture, its path and its filter are dropped.
                    currentBitmap = renderOverlays(originalBitmap, currentItem.getLayerCount(), false);
                    pictureBitmap = null;
                    picturePath = null;
                    filterValue = 0;
                    currentFilter = null;
                }
                templateImage.setImageBitmap(currentBitmap);
                backgroundView.setImageBitmap(BitmapLoader.withBorder(this, currentBitmap, borderPadding));

                canvasLayout.getLayoutParams().height = currentBitmap.getHeight();
                canvasLayout.getLayoutParams().width = currentBitmap.getWidth();
                canvasLayout.postInvalidate();
                canvasLayout.requestLayout();

                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                // Posted so the container and bitmap heights are read after the canvas has been
                // laid out at its new size.
                canvasLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        canvasDivider.getLayoutParams().height = editorContainer.getHeight();
                        canvasDivider.requestLayout();
                        canvasDivider.postInvalidate();

                        // Half of the space the bitmap leaves in the editor container goes above
                        // the canvas, which centres it vertically. A 1600-pixel container and a
                        // 1000-pixel bitmap give an overlay of 300.
                        overlayView.getLayoutParams().height = (editorContainer.getHeight() - currentBitmap.getHeight()) / 2;
                        overlayView.requestLayout();
                        overlayView.postInvalidate();
                    }
                });

                colorAdapter2.selectByName("");
                adapterStickers.selectByName("");
                adapterTextures.selectByName("");
            }

            if (requestCode == 908) {
                Bundle bundle = intent.getExtras();
                TextInfo textInfo = new TextInfo();
                textInfo.setPosX(bundle.getFloat("X", 0));
                textInfo.setPosY(bundle.getFloat("Y", 0));
                textInfo.setWidth(bundle.getInt("wi", DeviceUtils.dpToPx(this, 200)));
                textInfo.setHeight(bundle.getInt("he", DeviceUtils.dpToPx(this, 200)));
                textInfo.setText(bundle.getString("text", ""));
                textInfo.setFontName(bundle.getString("fontName", ""));
                textInfo.setTextColor(bundle.getInt("tColor", Color.parseColor("#4149b6")));
                textInfo.setTextAlpha(bundle.getInt("tAlpha", 100));
                textInfo.setShadowColor(bundle.getInt("shadowColor", Color.parseColor("#7641b6")));
                textInfo.setShadowProgress(bundle.getInt("shadowProg", 5));
                textInfo.setBgColor(bundle.getInt("bgColor", 0));
                textInfo.setBgDrawable(bundle.getString("bgDrawable", "0"));
                textInfo.setBgAlpha(bundle.getInt("bgAlpha", 255));
                textInfo.setRotation(bundle.getFloat("rotation",0));
                textInfo.setGravity(bundle.getString("gravity",""));

                fontName = bundle.getString("fontName","");
                colorValue3 = bundle.getInt("tColor", Color.parseColor("#4149b6"));
                colorValue1 = bundle.getInt("shadowColor", Color.parseColor("#7641b6"));
                // Unlike the TextInfo above, which falls back to a shadow progress of 5, this
                // cached value falls back to 0.
                textShadowProgress = bundle.getInt("shadowProg", 0);
                lastAlignValue = bundle.getInt("tAlpha", 100);
                backgroundColorHex = bundle.getString("bgDrawable", "0");
                bgAlphaProgress = bundle.getInt("bgAlpha", 255);
                lastScaleValue = bundle.getFloat("rotation", 0);
                backgroundColorValue = bundle.getInt("bgColor",0);
                cachedName = bundle.getString("gravity","");

                // borderVisible means the text editor was opened for the top-most layer, which is
                // then updated in place and the flag cleared. That cast needs the last child to be
                // a text layer. Otherwise a new text layer is added on top and selected.
                if (borderVisible) {
                    PictureDialogs tv = (PictureDialogs) stickerLayer.getChildAt(stickerLayer.getChildCount() - 1);
                    tv.applyTextInfo(textInfo, true);
                    borderVisible = false;
                } else {
                    final PictureDialogs tv = new PictureDialogs(this);
                    tv.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                    stickerLayer.addView(tv);
                    tv.applyTextInfo(textInfo, false);
                    tv.setListener(this);
                    tv.setBorderVisibility(true);
                    clearSelection("");
                    syncOpacityWithSelection();
                    // Posted so the edit panels are placed after the new layer has been measured.
                    tv.post(new Runnable() {
                        @Override
                        public void run() {
                            showEditPanels(tv);
                        }
                                   });
                }
            }

            if (requestCode == 45670) {
                // The color defaults to -1, which is white, so a missing extra never takes the
                // close-panels path that color 0 triggers. The "way" extra must be present
                // whenever the color is not 0.
                applyColorToSelection(intent.getIntExtra("color", -1), intent.getStringExtra("way"), intent.getIntExtra("position", 0));
            }

            if (requestCode == 8624) {
                applyFillColor(intent.getIntExtra("color", -1));
            }
            if (requestCode == 4444) {
                // The "Change" extra must be present. A value of "1" means the crop picture was
                // edited and is cached under currentPosition together with its path and filter.
                // Any other value replaces the main picture.
                String state = intent.getExtras().getString("Change");
                if (state.equals("1")) {
                    pictureBitmap = PhotoEditor.editedBitmap;
                    bitmapByTag.put(currentPosition, pictureBitmap);
                    filterByTag.put(currentPosition, picturePath);
                    filterIndexByPosition.put(currentPosition, filterValue);
                    cropImage.setImageBitmap(pictureBitmap);
                } else {
                    originalBitmap = PhotoEditor.editedBitmap;
                    currentBitmap = ImageUtils.resizeBitmap(originalBitmap, (int) canvasWidth2, (int) canvasHeight2, new DecodeOptions());
                    refreshEditedImage();
                }
            }

            if (requestCode == 1903) {
                Serializable extra = null;
                PremiumActivity.RewardVideoDialogType type = null;
                if (intent != null && intent.getExtras() != null) {
                    extra = intent.getSerializableExtra("rewardVideoDialogType");
                    if (extra instanceof PremiumActivity.RewardVideoDialogType) type = (PremiumActivity.RewardVideoDialogType) extra;
                }

                // With a purchase, the adapters are rebuilt and the title hidden before the
                // pending action runs. The result is also forwarded to the filter fragment on
                // screen.
                if (app != null && app.hasPurchase()) {
                    setupAdapters();
                    hideTitleText();
                    if(type != null){
                        if(type == PremiumActivity.RewardVideoDialogType.STICKER){
                            onItemChanged(pendingFilePath, selectedItemName,false);
                        }else if(type == PremiumActivity.RewardVideoDialogType.BACKGROUND){
                            resetBackground();
                        }else if(type == PremiumActivity.RewardVideoDialogType.TEXTURE){
                            applyTextureSelection();
                        }
                    }

                    if (tabview != null && tabview.getChildCount() != 0) {
                        if (filterPagerAdapter.getFragment(tabview.getCurrentItem()) != null) {
                            filterPagerAdapter.getFragment(tabview.getCurrentItem()).onActivityResult(requestCode, resultCode, intent);
                        }
                    }
                } else if (intent != null && intent.getBooleanExtra("isGetRewarded", false)) {
                    // Without a purchase, only a watched reward counts, and it runs only the
                    // single pending action. WATERMARK just hides the title.
                    if (type != null) {
                        if (type == PremiumActivity.RewardVideoDialogType.WATERMARK) {
                            hideTitleText();
                        }else if(type == PremiumActivity.RewardVideoDialogType.STICKER){
                            onItemChanged(pendingFilePath, selectedItemName,false);
                        }else if(type == PremiumActivity.RewardVideoDialogType.BACKGROUND){
                            resetBackground();
                        }else if(type == PremiumActivity.RewardVideoDialogType.TEXTURE){
                            applyTextureSelection();
                        }
                    }
                }
            }
        } else if (requestCode == 908) {
            // A cancelled text edit also clears borderVisible, so the next result adds a new layer
            // rather than overwriting the top one.
            borderVisible = false;
        }
    }

    @Override
    public void onBackPressed() {
        if (colorPanelLayout2.getVisibility() == View.VISIBLE) {
            colorPanelLayout2.setVisibility(View.GONE);
            titleText.setText(getResources().getString(Strings.defaultTitle));
            saveButton.setVisibility(View.VISIBLE);
            colorAdjustPanel.setBackgroundResource(DrawableIds.panelBackground);
        } else if (canvasLayout2.getVisibility() == View.VISIBLE) {
            canvasLayout2.startAnimation(fadeOutAnimation);
            canvasLayout2.setVisibility(View.GONE);
            fontOptions.setBackgroundResource(DrawableIds.panelBackground);
            highlightToolIcon(0);
        } else if (mainContainer.getVisibility() == View.VISIBLE) {
            mainContainer.startAnimation(fadeOutAnimation);
            mainContainer.setVisibility(View.GONE);
            alignButtonGroup.setBackgroundResource(DrawableIds.panelBackground);
            highlightToolIcon(0);
        } else if (alignLayout.getVisibility() == View.VISIBLE) {
            alignLayout.startAnimation(fadeOutAnimation);
            alignLayout.setVisibility(View.GONE);
            colorAdjustPanel.setBackgroundResource(DrawableIds.panelBackground);
            highlightToolIcon(0);
            scrollToTop();
            hideEditPanelsAndBorders();
        } else if (colorAdjustPanel2.getVisibility() == View.VISIBLE) {
            colorAdjustPanel2.startAnimation(fadeOutAnimation);
            colorAdjustPanel2.setVisibility(View.GONE);
            alignPanelLayout2.setBackgroundResource(DrawableIds.panelBackground);
            highlightToolIcon(0);
            scrollToTop();
            hideEditPanelsAndBorders();
        } else if (adContainer.getVisibility() == View.VISIBLE) {
            // The ad container slides off to the left over 200 ms. After the same delay it is
            // hidden and the back button is shown again.
            adContainer.animate().translationX(-adContainer.getRight()).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adContainer.setVisibility(View.GONE);
                    btnBack.setVisibility(View.VISIBLE);
                }
            }, 200);
        } else {
            closeActivity();
        }
    }
}
