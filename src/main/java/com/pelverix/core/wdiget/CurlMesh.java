/*
 * Keeps a square grid of vertex positions, texture coordinates and grey shades in direct buffers,
 * with triangle indices built once. reset() lays the grid flat on rect. curl() starts from that
 * flat grid and moves each vertex on the curling side onto a cylinder or onto the part folded back
 * above it. The setters only record a bitmap and a dirty flag; draw() then uploads it through
 * uploadTexture() and draws. Every public method and draw() lock the mesh, so geometry and texture
 * state cannot change while a frame is being drawn.
 */
package com.pelverix.core.wdiget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLUtils;

import com.pelverix.core.PageInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 一页的网格:平铺在页矩形上,或绕一条卷曲线卷起。
 * 卷曲线过 pos、垂直于 dir;dir 指向平放的一侧,另一侧绕半径为 radius 的圆柱卷起并翻回到平放部分之上。
 * 纹理取自页面位图,在 GL 线程上传。
 */
public class CurlMesh {

    /**
     * Columns and rows are equal; the grid has (cols + 1) * (rows + 1) vertices, stored row by
     * row.
     */
    private final int cols;
    private final int rows;
    private final FloatBuffer vertices;
    private final FloatBuffer texCoords;
    private final FloatBuffer colors;
    private final ShortBuffer indices;
    private final int indexCount;
    private final RectF rect = new RectF();
    private boolean flipTexture = false;
    private PageInfo pageInfo;
    /**
     * Bitmap waiting for upload; together with textureDirty it hands the page from the caller's
     * thread to draw().
     */
    private Bitmap pendingBitmap;
    private boolean textureDirty = false;
    /**
     * -1 means no texture is bound to this mesh, and draw() then skips the mesh.
     */
    private int textureId = -1;
    /**
     * Fraction of the power-of-two texture covered by the page; stays 1 until the first upload.
     */
    private float texWidth = 1f;
    private float texHeight = 1f;

    /**
     * @param splits 每边的网格段数
     */
    public CurlMesh(int splits) {
        // A split count of zero or less still gives one cell.
        cols = Math.max(splits, 1);
        rows = cols;
        int count = (cols + 1) * (rows + 1);
        vertices = newFloatBuffer(count * 3);
        texCoords = newFloatBuffer(count * 2);
        colors = newFloatBuffer(count * 4);
        // Two triangles per cell, so six indices; 10 splits give 121 vertices and 600 indices. GL
        // reads the short indices as unsigned, which covers up to 65536 vertices (splits up to
        // 255).
        indexCount = cols * rows * 6;
        indices = ByteBuffer.allocateDirect(indexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                short i0 = (short) (r * (cols + 1) + c);
                short i1 = (short) (i0 + 1);
                short i2 = (short) (i0 + cols + 1);
                short i3 = (short) (i2 + 1);
                indices.put(i0).put(i2).put(i1).put(i1).put(i2).put(i3);
            }
        }
        indices.position(0);
        // rect is still empty here, so every vertex sits at the origin. setRect() does not move
        // vertices, so reset() or curl() must follow it for the new rectangle to show.
        reset();
    }

    private static FloatBuffer newFloatBuffer(int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public synchronized void setRect(RectF r) {
        rect.set(r);
        updateTexCoords();
    }

    public synchronized void setFlipTexture(boolean flip) {
        flipTexture = flip;
        updateTexCoords();
    }

    /**
     * 展平:各顶点回到页矩形上。
     */
    public synchronized void reset() {
        for (int r = 0; r <= rows; r++) {
            for (int c = 0; c <= cols; c++) {
                int i = r * (cols + 1) + c;
                // Column c goes to the fraction c/cols across the rectangle, and row 0 goes to
                // rect.top.
                vertices.put(i * 3, rect.left + (rect.right - rect.left) * c / cols);
                vertices.put(i * 3 + 1, rect.top + (rect.bottom - rect.top) * r / rows);
                vertices.put(i * 3 + 2, 0f);
                setColor(i, 1f);
            }
        }
    }

    /**
     * 卷曲。dir 为单位向量。
     */
    public synchronized void curl(PointF pos, PointF dir, double radius) {
        // Each curl starts from the flat grid, so successive calls set the curl outright rather
        // than adding to the previous one.
        reset();
        // A radius of zero or less leaves the page flat and fully lit.
        if (radius <= 0) {
            return;
        }
        double halfCircle = Math.PI * radius;
        int count = (cols + 1) * (rows + 1);
        for (int i = 0; i < count; i++) {
            float x = vertices.get(i * 3);
            float y = vertices.get(i * 3 + 1);
            // 到卷曲线的距离,正值在卷起的一侧
            double t = -((x - pos.x) * dir.x + (y - pos.y) * dir.y);
            if (t <= 0) {
                // Vertices on or past the curl line stay flat.
                continue;
            }
            // 先投到卷曲线上
            double lx = x + t * dir.x;
            double ly = y + t * dir.y;
            double along;
            double z;
            float shade;
            // Within half a circumference the point wraps around the cylinder. For t = πr/2 the
            // angle is π/2, along = -r and z = r, and the shade drops to its darkest, 0.7. At t =
            // πr it lies at height 2r right above the curl line.
            if (t < halfCircle) {
                double angle = t / radius;
                along = -radius * Math.sin(angle);
                z = radius * (1 - Math.cos(angle));
                shade = (float) (1 - 0.3 * Math.sin(angle));
            } else {
                // Past the half circle the page runs back toward the flat side at height 2r; with
                // r = 0.1 and t = 0.5 it moves about 0.186 past the line.
                along = t - halfCircle;
                z = 2 * radius;
                shade = 0.85f;
            }
            vertices.put(i * 3, (float) (lx + along * dir.x));
            vertices.put(i * 3 + 1, (float) (ly + along * dir.y));
            vertices.put(i * 3 + 2, (float) z);
            setColor(i, shade);
        }
    }

    /**
     * RGBA with alpha 1; under GL_MODULATE the grey darkens the texture.
     */
    private void setColor(int i, float shade) {
        colors.put(i * 4, shade);
        colors.put(i * 4 + 1, shade);
        colors.put(i * 4 + 2, shade);
        colors.put(i * 4 + 3, 1f);
    }

    /**
     * u and v are scaled by texWidth and texHeight, so only the page's part of the padded texture
     * is sampled. Flipping mirrors the page left to right.
     */
    private void updateTexCoords() {
        for (int r = 0; r <= rows; r++) {
            for (int c = 0; c <= cols; c++) {
                int i = r * (cols + 1) + c;
                float u = (float) c / cols;
                if (flipTexture) {
                    u = 1f - u;
                }
                texCoords.put(i * 2, u * texWidth);
                texCoords.put(i * 2 + 1, (float) r / rows * texHeight);
            }
        }
    }

    public synchronized void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
        // The bitmap is taken now, but the upload waits for the next draw() on the GL thread.
        this.pendingBitmap = pageInfo == null ? null : pageInfo.getBitmap();
        this.textureDirty = true;
    }

    /**
     * 表面重建后旧纹理失效,下次绘制时重传。
     */
    public synchronized void resetTexture() {
        // The id is dropped without glDeleteTextures, so uploadTexture() does not delete a name
        // from the lost context.
        textureId = -1;
        pendingBitmap = pageInfo == null ? null : pageInfo.getBitmap();
        textureDirty = true;
    }

    public synchronized PageInfo getPageInfo() {
        return pageInfo;
    }

    public synchronized void clearPageInfo() {
        pageInfo = null;
        // The next draw() deletes the old texture, finds no bitmap and draws nothing.
        pendingBitmap = null;
        textureDirty = true;
    }

    /**
     * Must run on the GL thread.
     */
    synchronized void draw(GL10 gl) {
        if (textureDirty) {
            uploadTexture(gl);
        }
        // Covers both the case where no bitmap was set and the case where the bitmap was recycled
        // before upload.
        if (textureId == -1) {
            return;
        }
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        // The pointer calls read from each buffer's current position, so positions are rewound
        // first.
        vertices.position(0);
        texCoords.position(0);
        colors.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);
        indices.position(0);
        gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indices);
        // Client states and texturing are switched off again, so later GL drawing does not pick up
        // this mesh's arrays.
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    /**
     * 页面位图画进 2 的幂大小的位图后上传,纹理坐标只取其中页面部分。
     */
    private void uploadTexture(GL10 gl) {
        // The flag is cleared first, so a missing or recycled bitmap is not retried every frame.
        textureDirty = false;
        if (textureId != -1) {
            gl.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
        Bitmap bitmap = pendingBitmap;
        pendingBitmap = null;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Gives the smallest power of two at least w: 600 → 599 → 512 → 1024, and 512 → 511 → 256
        // → 512. A width of 1 gives 0, which the max below turns into 1.
        int potW = Integer.highestOneBit(w - 1) << 1;
        int potH = Integer.highestOneBit(h - 1) << 1;
        // RGB_565 keeps no alpha; the page is drawn into the top-left corner and the rest stays
        // blank.
        Bitmap pot = Bitmap.createBitmap(Math.max(potW, 1), Math.max(potH, 1), Bitmap.Config.RGB_565);
        new Canvas(pot).drawBitmap(bitmap, 0, 0, null);
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        textureId = ids[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, pot, 0);
        // For example, a 600-pixel page in a 1024 texture gives texWidth ≈ 0.586.
        texWidth = (float) w / pot.getWidth();
        texHeight = (float) h / pot.getHeight();
        // texImage2D has already copied the pixels to GL, so the padded bitmap can be recycled.
        pot.recycle();
        updateTexCoords();
    }
}
