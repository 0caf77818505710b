/*
 * A compound button that inflates a layout holding one text view and four image views, then shows
 * its icon at just one side of the text (left, top, right, or bottom). Styled XML attributes are
 * read once into fields when the view is built. bindViews and updateIcon apply those fields to the
 * child views. setSelected swaps the text, colour and icon for their selected variants, but only
 * for each variant that was actually given. The fields must be read before the layout is inflated
 * and bound, because binding pushes the field values into the children.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;

/**
 * Description:自定义带有四个图标位置的按钮
 */
public class TextViewWithDrawable extends RelativeLayout {
    private TextView textView;
    /**
     * Only the icon chosen by iconPosition is made visible by updateIcon; the other three are set
     * GONE.
     */
    private ImageView leftIcon, rightIcon, topIcon, bottomIcon;
    // 显示的字符串
    private String text;
    //字体大小
    private int textSize;
    //字体颜色
    private int textColor;
    //图标边距
    private int iconMargin;
    //图标宽度
    private int iconWidth;
    //图标高度
    private int iconHeight;
    //图标样式
    private Drawable iconDrawable;
    //图标位置 0：左 1：上 2：右 其他：下
    private int iconPosition;
    //选中时字符串
    private String selectedText;
    //选中时字体颜色
    private int selectedTextColor;
    //选中后图标样式
    private Drawable selectedDrawable;
    //是否是选中状态
    private boolean selected;


    /**
     * Both shorter constructors chain to the three-argument one, so attribute reading and
     * inflation happen in one place.
     */
    public TextViewWithDrawable(@NonNull Context context) {
        this(context, null);
    }

    public TextViewWithDrawable(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewWithDrawable(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super because it inflates children into this RelativeLayout.
        initAttributes(context, attrs);
    }

    /**
     * 自定义属性初始化
     *
     * @param context 上下文
     * @param attrs   属性对象
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Each getter below falls back to its second argument when the attribute is absent from
        // the XML.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithDrawable);
        text = typedArray.getString(R.styleable.TextViewWithDrawable_twd_text);
        // The default of 18 is a raw pixel count, since getDimensionPixelSize returns it unchanged
        // when the attribute is missing.
        textSize = typedArray.getDimensionPixelSize(R.styleable.TextViewWithDrawable_twd_textSize, 18);
        textColor = typedArray.getColor(R.styleable.TextViewWithDrawable_twd_textColor, Color.parseColor("#303133"));
        iconMargin = typedArray.getDimensionPixelSize(R.styleable.TextViewWithDrawable_twd_iconMargin, 18);
        iconWidth = typedArray.getDimensionPixelSize(R.styleable.TextViewWithDrawable_twd_iconWidth, 18);
        iconHeight = typedArray.getDimensionPixelSize(R.styleable.TextViewWithDrawable_twd_iconHeight, 18);
        iconDrawable = typedArray.getDrawable(R.styleable.TextViewWithDrawable_twd_iconSrc);
        // With no attribute the position is 0, so the icon goes on the left.
        iconPosition = typedArray.getInt(R.styleable.TextViewWithDrawable_twd_iconLocation, 0);
        selectedText = typedArray.getString(R.styleable.TextViewWithDrawable_twd_textSelected);
        // A value of 0 serves as "no selected colour": setSelected skips the colour change while
        // it stays 0.
        selectedTextColor = typedArray.getColor(R.styleable.TextViewWithDrawable_twd_textColorSelected, 0);
        // May be null, and setSelected refreshes the icon only when it is not.
        selectedDrawable = typedArray.getDrawable(R.styleable.TextViewWithDrawable_twd_iconSrcSelected);
        selected = typedArray.getBoolean(R.styleable.TextViewWithDrawable_twd_selected, false);
        // The values have already been copied into fields, so the array can be recycled before
        // inflation.
        typedArray.recycle();
        // Inflation must come first, because bindViews finds the children that it attaches.
        inflateLayout(context);
        bindViews();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        // This runs after the layout is inflated in the constructor, and again from
        // onFinishInflate when the view comes from XML.
        textView = findViewById(R.id.text_view);
        leftIcon = findViewById(R.id.iv_left);
        rightIcon = findViewById(R.id.iv_right);
        topIcon = findViewById(R.id.iv_top);
        bottomIcon = findViewById(R.id.iv_bottom);
        // 根据自定义属性设置样式
        textView.setText(text);
        // textSize holds pixels; it is converted and then passed to TextView.setTextSize(float),
        // which reads the number as sp.
        textView.setTextSize(DensityUtils.pxToSp(textSize));
        textView.setTextColor(textColor);
        // At bind time the text and colour use the unselected values; only the icon reflects an
        // initial selected attribute, through updateIcon.
        updateIcon();
    }

    /**
     * 导入布局文件
     *
     * @param context 上下文
     */
    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this layout.
        layoutInflater.inflate(R.layout.widget_textview_drawable_layout, this);
    }

    /**
     * 更新图标位置及样式
     */
    private void updateIcon() {
        // Each case shows one icon, hides the other three, and picks the selected or normal
        // drawable. It then sets the icon's size and puts iconMargin on the side facing the text;
        // for example, position 1 gives the top icon a bottom margin.
        switch (iconPosition) {
            case 0: {
                leftIcon.setVisibility(VISIBLE);
                topIcon.setVisibility(GONE);
                rightIcon.setVisibility(GONE);
                bottomIcon.setVisibility(GONE);
                leftIcon.setImageDrawable(selected ? selectedDrawable : iconDrawable);
                // The unqualified LayoutParams is RelativeLayout's, inherited by this class.
                LayoutParams layoutParams = (LayoutParams) leftIcon.getLayoutParams();
                layoutParams.setMargins(0, 0, iconMargin, 0);
                layoutParams.width = iconWidth;
                layoutParams.height = iconHeight;
                // Reassigning the params makes the new size and margins take effect in the next
                // layout pass.
                leftIcon.setLayoutParams(layoutParams);
                break;
            }
            case 1: {
                leftIcon.setVisibility(GONE);
                topIcon.setVisibility(VISIBLE);
                rightIcon.setVisibility(GONE);
                bottomIcon.setVisibility(GONE);
                topIcon.setImageDrawable(selected ? selectedDrawable : iconDrawable);
                LayoutParams layoutParams = (LayoutParams) topIcon.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, iconMargin);
                layoutParams.width = iconWidth;
                layoutParams.height = iconHeight;
                topIcon.setLayoutParams(layoutParams);
                break;
            }
            case 2: {
                leftIcon.setVisibility(GONE);
                topIcon.setVisibility(GONE);
                rightIcon.setVisibility(VISIBLE);
                bottomIcon.setVisibility(GONE);
                rightIcon.setImageDrawable(selected ? selectedDrawable : iconDrawable);
                LayoutParams layoutParams = (LayoutParams) rightIcon.getLayoutParams();
                layoutParams.setMargins(iconMargin, 0, 0, 0);
                layoutParams.width = iconWidth;
                layoutParams.height = iconHeight;
                rightIcon.setLayoutParams(layoutParams);
                break;
            }
            // Catches every value other than 0, 1 and 2, negatives included.
            default: {
                leftIcon.setVisibility(GONE);
                topIcon.setVisibility(GONE);
                rightIcon.setVisibility(GONE);
                bottomIcon.setVisibility(VISIBLE);
                bottomIcon.setImageDrawable(selected ? selectedDrawable : iconDrawable);
                LayoutParams layoutParams = (LayoutParams) bottomIcon.getLayoutParams();
                layoutParams.setMargins(0, iconMargin, 0, 0);
                layoutParams.width = iconWidth;
                layoutParams.height = iconHeight;
                bottomIcon.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 获取显示的字符串
     *
     * @return 显示文字
     */
    public String getText() {
        // Reads from the TextView, so the result reflects setText and any selected text; it
        // returns an empty string before the views are bound.
        return textView != null ? textView.getText().toString() : "";
    }

    /**
     * 设置显示的字符串
     *
     * @param text 显示的字符串
     */
    public void setText(String text) {
        // Changes only the TextView. The text field keeps its XML value, so setSelected(false)
        // with a selected text present restores the XML text.
        textView.setText(text);
    }

    /**
     * 是否被选中
     *
     * @return 被选中为true 否则为false;
     */
    @Override
    public boolean isSelected() {
        // Returns this class's own flag; setSelected below does not call the View implementation.
        return selected;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Re-binds the children, reapplying the text, size, colour and icon from the fields.
        bindViews();
    }

    /**
     * 设置是否被选中
     *
     * @param selected 是否被选中
     */
    @Override
    public void setSelected(boolean selected) {
        // Each of the three updates below is guarded, so only the properties that have a selected
        // variant change. For example, an empty selectedText leaves the text as it is on every
        // toggle.
        this.selected = selected;
        //设置字符串
        if (! TextUtils.isEmpty(selectedText)) {
            textView.setText(this.selected ? selectedText : text);
        }
        // 设置颜色
        if (selectedTextColor != 0) {
            textView.setTextColor(this.selected ? selectedTextColor : textColor);
        }
        // 设置选中后图标
        if (selectedDrawable != null) {
            // updateIcon rereads selected and switches between selectedDrawable and iconDrawable.
            updateIcon();
        }
    }
}
