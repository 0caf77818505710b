/*
 * Keeps two kinds of strokes per page: received ones as PaintInfo, whose JSON text is parsed on
 * every onDraw and scaled from board to view coordinates, and strokes drawn here by finger, kept
 * as view-pixel Paths. setCurPage moves the finger strokes of the old page into a stash and
 * restores those of the new one, while onSizeChanged and the rescale methods recompute the single
 * scale factor. With drawing on, each finished finger stroke triggers a PNG snapshot of the whole
 * view in the cache directory, whose path goes to the finish listener; with it off, touches only
 * feed the tap detector.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.edu.pellazo.aicfe.goots.bean.PaintInfo;

/**
 * The whiteboard of a lesson: the strokes (PaintInfo) of each page, drawn on the current page
 * scaled from board coordinates (BOARD_WIDTH x BOARD_HEIGHT) to the view. A stroke's paint text is
 * JSON: {"color":"#RRGGBB","width":3,"points":[[x,y],...]} in board coordinates.
 * While drawing is on, a finger draws a stroke, and at its end the page is saved as a PNG whose
 * path goes to the finish listener; while it is off, a tap goes to the tap listener.
 */
public class MyPalette extends View {

    public static final float BOARD_WIDTH = 1024f;
    public static final float BOARD_HEIGHT = 768f;

    public interface TapListener {
        void onTap();
    }

    public interface OnFinishDrawingListener {
        void onFinishDrawing(String filePath);
    }

    static class Stroke {
        String color;
        float width;
        List<float[]> points;
    }

    private static final Gson gson = new Gson();
    /**
     * Received strokes by page id, created lazily by page(); onDraw reads only the current page's
     * list.
     */
    private final Map<Integer, List<PaintInfo>> pages = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The stroke being drawn now, in view pixels; reset on each down and copied into localPaths on
     * up.
     */
    private final Path localPath = new Path();
    /**
     * Finished finger strokes of the current page only; those of other pages wait in localPages
     * until their page is shown again.
     */
    private final List<Path> localPaths = new ArrayList<>();
    private final Map<Integer, List<Path>> localPages = new HashMap<>();
    private final GestureDetector gestureDetector;
    private int curPage;
    /**
     * View pixels per board unit; stays 1 until the view has a non-zero size.
     */
    private float scale = 1f;
    private boolean canDraw;
    private TapListener tapListener;
    private OnFinishDrawingListener finishListener;

    public MyPalette(Context context) {
        this(context, null);
    }

    public MyPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onTap();
                }
                return true;
            }
        });
    }

    public void setTapListener(TapListener listener) {
        tapListener = listener;
    }

    public void setOnFinishDrawingListener(OnFinishDrawingListener listener) {
        finishListener = listener;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public void setCurPage(int page) {
        // Setting the same page again skips the swap, so the current finger strokes are neither
        // stashed nor cleared.
        if (page != curPage) {
            // A copy is stored because localPaths is cleared and reused for the new page right
            // after.
            localPages.put(curPage, new ArrayList<>(localPaths));
            localPaths.clear();
            List<Path> saved = localPages.remove(page);
            if (saved != null) {
                localPaths.addAll(saved);
            }
        }
        curPage = page;
        invalidate();
    }

    /**
     * Returns the live list for the page, inserting an empty one on first use, so callers add to
     * or remove from it directly.
     */
    private List<PaintInfo> page(int pageId) {
        List<PaintInfo> list = pages.get(pageId);
        if (list == null) {
            list = new ArrayList<>();
            pages.put(pageId, list);
        }
        return list;
    }

    public void addPaints(List<PaintInfo> paints) {
        addPaintsToPage(curPage, paints);
    }

    public void addPaintsToPage(int pageId, List<PaintInfo> paints) {
        page(pageId).addAll(paints);
        // Strokes for another page are stored without a redraw; they appear once setCurPage
        // switches to that page.
        if (pageId == curPage) {
            invalidate();
        }
    }

    /** Takes back the stroke with that paint id from the current page, else its last stroke. */
    public void revertPaint(String paintId) {
        List<PaintInfo> list = page(curPage);
        // Searching from the end removes the most recent stroke with a matching id; ids are
        // compared as strings via String.valueOf.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (String.valueOf(list.get(i).getPaint_id()).equals(paintId)) {
                list.remove(i);
                invalidate();
                return;
            }
        }
        // With no match the last received stroke is dropped instead; an empty page is left as it
        // is.
        if (!list.isEmpty()) {
            list.remove(list.size() - 1);
            invalidate();
        }
    }

    public void clearPage(int pageId) {
        // Both the received and the stashed finger strokes of the page go; the live finger list is
        // only cleared if that page is showing.
        pages.remove(pageId);
        localPages.remove(pageId);
        if (pageId == curPage) {
            localPaths.clear();
            invalidate();
        }
    }

    public void clearCurrentPage() {
        clearPage(curPage);
    }

    public void clearAll() {
        pages.clear();
        localPages.clear();
        localPaths.clear();
        invalidate();
    }

    /** View x of a board x at the current scale. */
    public float toViewX(float boardX) {
        return boardX * scale;
    }

    public float toViewY(float boardY) {
        return boardY * scale;
    }

    /** Scales the board to the view's present size and redraws. */
    public void updateScale() {
        if (getWidth() > 0 && getHeight() > 0) {
            // The smaller ratio keeps the whole board inside the view: a 2048x1200 view gives
            // ratios 2 and 1.5625, so scale is 1.5625 and board x 1024 maps to 1600 px.
            scale = Math.min(getWidth() / BOARD_WIDTH, getHeight() / BOARD_HEIGHT);
        }
        invalidate();
    }

    public void rescale() {
        updateScale();
    }

    public void refresh() {
        updateScale();
    }

    public void release() {
        clearAll();
        tapListener = null;
        finishListener = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScale();
    }

    static Stroke parse(String text) {
        try {
            // Null text or malformed JSON yields null, which onDraw treats as a stroke to skip.
            return text == null ? null : gson.fromJson(text, Stroke.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<PaintInfo> list = pages.get(curPage);
        if (list != null) {
            for (PaintInfo info : list) {
                Stroke stroke = parse(info.getPaint());
                if (stroke == null || stroke.points == null || stroke.points.isEmpty()) {
                    continue;
                }
                Path path = new Path();
                // Each point is an [x, y] pair; the first starts the path and the rest join it
                // with straight lines.
                for (int i = 0; i < stroke.points.size(); i++) {
                    float[] p = stroke.points.get(i);
                    if (i == 0) {
                        path.moveTo(toViewX(p[0]), toViewY(p[1]));
                    } else {
                        path.lineTo(toViewX(p[0]), toViewY(p[1]));
                    }
                }
                try {
                    // A missing or unparseable colour falls back to red instead of stopping the
                    // draw.
                    paint.setColor(stroke.color == null ? Color.RED : Color.parseColor(stroke.color));
                } catch (IllegalArgumentException e) {
                    paint.setColor(Color.RED);
                }
                // A width of zero or less means 3 board units; the scaled width is kept at least 1
                // px, so 3 at scale 0.25 gives 0.75 and is drawn as 1.
                paint.setStrokeWidth(Math.max(1f, (stroke.width <= 0 ? 3f : stroke.width) * scale));
                canvas.drawPath(path, paint);
            }
        }
        // Finger strokes are drawn last, over the received ones, in red at 3 scaled units; their
        // points are already view pixels and are not scaled.
        paint.setColor(Color.RED);
        paint.setStrokeWidth(Math.max(1f, 3f * scale));
        for (Path path : localPaths) {
            canvas.drawPath(path, paint);
        }
        canvas.drawPath(localPath, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDraw) {
            // With drawing off nothing is drawn and only the tap detector sees the event; with
            // drawing on, taps never reach the tap listener.
            return gestureDetector.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                localPath.reset();
                localPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                localPath.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // A copy is kept because localPath is reset and reused for the next stroke.
                localPaths.add(new Path(localPath));
                localPath.reset();
                saveDrawing();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void saveDrawing() {
        // Without a listener, or before layout gives a size, no file is written.
        if (finishListener == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the whole view, so the PNG holds the received strokes as well as every
        // finger stroke of the page.
        draw(new Canvas(bitmap));
        // The millisecond timestamp gives each snapshot its own file in the app cache directory.
        File file = new File(getContext().getCacheDir(), "palette_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The listener hears of the file only after compress returns; an IOException skips
            // both.
            finishListener.onFinishDrawing(file.getAbsolutePath());
        } catch (IOException ignored) {
            // nothing saved, nothing told
        }
    }
}
