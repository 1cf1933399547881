/*
 * Sets up an orthographic GL view two units high and lays out the left and right page rectangles
 * inside it from the margins and the view mode. Each frame it first calls the observer, then
 * clears to the background colour and draws a copy of the mesh list in order. Layout fields are
 * guarded by the renderer's lock and the mesh list by its own lock. Page rectangles are laid out
 * only once onSurfaceChanged has given a size, and each layout reports the page size in pixels to
 * the observer.
 */
package com.pelverix.core.wdiget;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 3D 翻页的渲染器:把屏幕坐标换成渲染坐标,算出左右两页的矩形,按加入顺序画各页网格。
 * 渲染坐标中 y 向上,页面矩形的 top 大于 bottom;高为 2,宽为 2 倍宽高比。
 */
public class CurlRenderer implements GLSurfaceView.Renderer {

    public static final int PAGE_LEFT = 1;
    public static final int PAGE_RIGHT = 2;
    public static final int SHOW_ONE_PAGE = 1;
    public static final int SHOW_TWO_PAGES = 2;

    /** CurlView 接收的渲染回调 */
    public interface Observer {
        void onDrawFrame();

        void onPageSizeChanged(int width, int height);

        void onSurfaceCreated();
    }

    private final Observer observer;
    /**
     * Guarded by its own lock rather than the renderer's, so meshes can be added during layout
     * calls.
     */
    private final List<CurlMesh> meshes = new ArrayList<CurlMesh>();
    /**
     * Set to (-ratio, 1, ratio, -1) by onSurfaceChanged; top is above bottom.
     */
    private final RectF viewRect = new RectF();
    private final RectF pageLeft = new RectF();
    private final RectF pageRight = new RectF();
    private final RectF margins = new RectF();
    private int viewMode = SHOW_ONE_PAGE;
    /**
     * Zero until onSurfaceChanged runs; until then translate() and updatePageRects() do nothing.
     */
    private int viewWidth;
    private int viewHeight;
    private int backgroundColor = Color.WHITE;

    public CurlRenderer(Observer observer) {
        this.observer = observer;
    }

    /**
     * 页矩形,PAGE_LEFT 或 PAGE_RIGHT。
     */
    public synchronized RectF getPageRect(int page) {
        // Returns the live rectangle, not a copy; any value other than PAGE_LEFT gives the right
        // page.
        return page == PAGE_LEFT ? pageLeft : pageRight;
    }

    public void addCurlMesh(CurlMesh mesh) {
        synchronized (meshes) {
            // Removing first moves an existing mesh to the end, so it is drawn after the others;
            // at equal depth, GL_LEQUAL lets it overwrite them.
            meshes.remove(mesh);
            meshes.add(mesh);
        }
    }

    public void removeCurlMesh(CurlMesh mesh) {
        synchronized (meshes) {
            meshes.remove(mesh);
        }
    }

    /**
     * 把屏幕像素坐标就地换成渲染坐标。
     */
    public synchronized void translate(PointF pt) {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // With a 1080×1920 view the ratio is 0.5625, so x = 540 maps to 0 and y = 0 maps to the
        // top, 1; y is flipped.
        pt.x = viewRect.left + (viewRect.right - viewRect.left) * pt.x / viewWidth;
        pt.y = viewRect.top - (viewRect.top - viewRect.bottom) * pt.y / viewHeight;
    }

    public void setBackgroundColor(int color) {
        // Read on every frame; only the red, green and blue parts are used, and alpha is always 1.
        this.backgroundColor = color;
    }

    /**
     * 边距为视图宽高的比例(0..1)。
     */
    public synchronized void setMargins(float left, float top, float right, float bottom) {
        margins.set(left, top, right, bottom);
        updatePageRects();
    }

    public synchronized void setViewMode(int mode) {
        // Any other value is ignored and keeps the current mode.
        if (mode == SHOW_ONE_PAGE || mode == SHOW_TWO_PAGES) {
            viewMode = mode;
            updatePageRects();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glShadeModel(GL10.GL_SMOOTH);
        // Culling is off, so a curled page stays visible whichever way its triangles face.
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        observer.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        synchronized (this) {
            viewWidth = width;
            viewHeight = height;
            float ratio = (float) width / height;
            viewRect.set(-ratio, 1f, ratio, -1f);
            // Runs under the renderer's lock, so observer.onPageSizeChanged is also called while
            // that lock is held.
            updatePageRects();
        }
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The depth range of -10 to 10 covers curled vertices, which rise to twice the curl
        // radius.
        gl.glOrthof(viewRect.left, viewRect.right, viewRect.bottom, viewRect.top, -10f, 10f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Called before clearing, so the observer can curl or swap meshes for the frame being
        // drawn.
        observer.onDrawFrame();
        gl.glClearColor(Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f,
                Color.blue(backgroundColor) / 255f, 1f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        List<CurlMesh> toDraw;
        synchronized (meshes) {
            // The list is copied so drawing does not hold the lock, and add or remove from another
            // thread cannot disturb the loop.
            toDraw = new ArrayList<CurlMesh>(meshes);
        }
        for (CurlMesh mesh : toDraw) {
            mesh.draw(gl);
        }
    }

    /**
     * 单页时右页占满视图(去掉边距),左页在其左侧屏幕外;双页时各占一半。
     */
    private void updatePageRects() {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float w = viewRect.right - viewRect.left;
        float h = viewRect.top - viewRect.bottom;
        // Margins scale with the view: a 0.1 left margin on a width of 2 moves the left edge in by
        // 0.2.
        float left = viewRect.left + w * margins.left;
        float right = viewRect.right - w * margins.right;
        float top = viewRect.top - h * margins.top;
        float bottom = viewRect.bottom + h * margins.bottom;
        if (viewMode == SHOW_ONE_PAGE) {
            pageRight.set(left, top, right, bottom);
            // The left page is a full page width further left, outside the view.
            pageLeft.set(left - (right - left), top, left, bottom);
        } else {
            float mid = (left + right) / 2;
            pageRight.set(mid, top, right, bottom);
            pageLeft.set(left, top, mid, bottom);
        }
        // The page's share of the view in pixels: two pages with no margins on a 2000-pixel-wide
        // view give 1000.
        int pageWidthPx = Math.round((pageRight.right - pageRight.left) / w * viewWidth);
        int pageHeightPx = Math.round((pageRight.top - pageRight.bottom) / h * viewHeight);
        observer.onPageSizeChanged(pageWidthPx, pageHeightPx);
    }
}
