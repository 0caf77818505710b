/*
 * A custom View that draws one bitmap through a Matrix built from a scale, a rotation and a
 * translation. Setting an image first resizes it to fit the measured view (fitBitmap).
 * updateMatrix then rebuilds the matrix and invalidates, and onDraw only draws with that matrix.
 * onMeasure refits once the view has a size. sourceBitmap and fittedBitmap together keep repeated
 * fits starting from the image the caller supplied. Touch events get the default View handling.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.bean.CoachImageOperation;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;

/**
 * 类似ImageView的控件，按缩放、平移、旋转参数绘制图片
 */

public class TouchImageView extends View {

    //中心点
    private PointF center = new PointF();
    //当前缩放倍率
    private float scale = 1f;
    // 当前偏移量
    private float translateX, translateY;
    //当前旋转角度
    private float rotation = 0f;
    //显示的图片
    private Bitmap bitmap;
    //等比缩放前的原图及最近一次缩放结果
    private Bitmap sourceBitmap, fittedBitmap;
    //矩阵用于Matrix绘图
    private Matrix matrix = new Matrix();
    //初始化默认缩放比例系数
    private float fFitScale=1.0f;
    //view宽度和高度
    private  int viewWidth,viewHeight;


    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // At construction the bitmap is null, so updateMatrix returns early and the matrix stays
        // identity.
        init();
    }

    private void init() {
        updateMatrix();
    }

    public boolean hasNoImage() {
        return bitmap == null;
    }

    /**
     * Clears the bitmap and the transform fields but leaves sourceBitmap, fittedBitmap and the
     * matrix as they were; drawing then stops until a new image is set.
     */
    public void reset() {
        scale = 1f;
        translateX = translateY = 0f;
        rotation = 0f;
        bitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Exceptions during drawing are printed and swallowed, so the frame stays empty instead of
        // crashing the view.
        try {
            prepareDraw();
            super.onDraw(canvas);
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, matrix, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The cached size is what fitBitmap scales against.
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            try{
                // A zero dimension skips fitting, which would otherwise produce a zero scale.
                if(viewWidth!=0&&viewHeight!=0){
                    //将图片进行等比缩放
                    fitBitmap();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    private void prepareDraw() {

    }

    /**
     * 将图片按控件大小进行等比缩放
     */
    private void fitBitmap(){
        if (bitmap==null){
            return;
        }
        if (viewWidth!=0&&viewHeight!=0){

            // bitmap equals fittedBitmap only when it is the output of an earlier fit. A newly
            // supplied image therefore becomes the new source, and refits always start from it.
            if (bitmap != fittedBitmap) {
                sourceBitmap = bitmap;
            }
            int viewSetWidth=viewWidth;
            int viewSetHeight=viewHeight;
            GootsLog.logErrorByClass(TouchImageView.class,
                    "width = "+viewSetWidth+
                    ",height = "+ viewSetHeight);

            // The smaller ratio is used so the whole image fits. Example: a 1080x720 view and a
            // 2000x1000 bitmap give s1 0.54, s2 0.72 and scale 0.54, so the bitmap becomes
            // 1080x540. The next pass starts again from the original bitmap, so the size stays the same.
            int bitmapWidth=sourceBitmap.getWidth();
            int bitmapHeight=sourceBitmap.getHeight();
            GootsLog.logErrorByClass(TouchImageView.class,
                    "bitmap w = "+bitmapWidth+
                            ",h = "+ bitmapHeight);


            //计算缩放比例系数
            float s1 = viewSetWidth * 1.0f / sourceBitmap.getWidth();
            float s2 = viewSetHeight * 1.0f / sourceBitmap.getHeight();
            GootsLog.logErrorTag("TAG", "s1 = " + s1 + ",s2 = " + s2);
            //图片要根据控件的大小缩放
            fFitScale=Math.min(s1,s2);
            Matrix m = new Matrix();
            m.postScale(fFitScale,fFitScale);
            try {
                // Filtering is on for smoother scaling; if creation throws, bitmap and
                // fittedBitmap keep their previous values.
                bitmap=fittedBitmap=Bitmap.createBitmap(sourceBitmap,
                        0,
                        0,
                        sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(), m,
                        true);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }else{
            try{
                // Measuring with unspecified specs runs onMeasure, which fits the bitmap only if
                // that yields a nonzero size.
                measure(0,0);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void updateMatrix() {
        Log.i("mylog", "transformDraw: " + bitmap);
        if (bitmap == null) {
            return;
        }
        // Truncated to int, so odd scaled sizes lose a fraction of a pixel in the offsets below.
        int scaledWidth = (int) (bitmap.getWidth() * scale);
        int scaledHeight = (int) (bitmap.getHeight() * scale);

        //计算平移
        center.x = bitmap.getWidth() / 2;
        center.y = bitmap.getHeight() / 2;
        // Offset that centres the scaled image inside the bitmap's own bounds. For example, a
        // 1000-wide bitmap at scale 0.5 gives scaledWidth 500 and dx = 500 - 250 = 250.
        float dx = bitmap.getWidth() / 2 - scaledWidth / 2;
        float dy = bitmap.getHeight() / 2 - scaledHeight / 2;
        //缩放
        matrix.setScale(scale, scale);
        //旋转
        matrix.postRotate(rotation % 360, scaledWidth / 2, scaledHeight / 2);
        //平移
        if (translateX != 0 || translateY != 0) {
            // With any translation, the scaled image's centre lands on (translateX, translateY).
            // For example, a 400x200 bitmap at scale 1 translated to (300,150) is shifted by
            // (100,50), putting its centre at (300,150).
            matrix.postTranslate(translateX - scaledWidth / 2,
                    translateY - scaledHeight / 2);
        } else {
            // Both translations are zero here, so this reduces to the centring offsets dx and dy.
            matrix.postTranslate(translateX + dx, translateY + dy);
        }

        invalidate();

    }

    //显式设置
    public void setImageBitamp(Bitmap infoBitmap) {
        // Fits first, then rebuilds the matrix from the scale, rotation and translation left over
        // from before.
        this.bitmap = infoBitmap;
        fitBitmap();
        updateMatrix();
    }

    //显式设置图形操作
    public void setImageBitamp(Bitmap infoBitmap, CoachImageOperation operation) {
        // The image is fitted before the operation is applied, so the operation's scale multiplies
        // the fitted size.
        this.bitmap = infoBitmap;
        fitBitmap();
        scale = (float) operation.getScale();
        // The sign is flipped before postRotate, where positive angles turn clockwise on screen.
        rotation = - operation.getDegree();
        translateX = (float) operation.getTranslateX();
        translateY = (float) operation.getTranslateY();
        updateMatrix();
    }

    /**
     * Drawable设置，但只支持BitmapDrawble
     *
     * @param drawable BitmapDrawable
     */
    public void setImageDrawable(Drawable drawable) {
        // Any other drawable type, and null, fails this check and throws.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            fitBitmap();
            updateMatrix();
        } else {
            throw new NotSupportedException(
                    "SingleTouchView not support this Drawable " + drawable);
        }
    }

    /**
     * @param drawableID 仅支持BitmapDrawable
     */
    public void setImageResource(int drawableID) {
        // Non-bitmap resources such as shape drawables reach the exception in setImageDrawable.
        setImageDrawable(getContext().getResources()
                .getDrawable(drawableID));
    }

    /**
     * Unchecked, so callers of the setters need not declare it.
     */
    public static class NotSupportedException extends RuntimeException {

        private static final long serialVersionUID = 1674773263868453754L;

        public NotSupportedException() {
            super();
        }

        public NotSupportedException(String detailMessage) {
            super(detailMessage);
        }

    }

}
