/*
 * Draws chat-bubble shapes into bitmaps and turns each into a NinePatch with one horizontal and
 * one vertical stretch region. A public method picks a side, and createNinePatch builds a
 * BubbleShape. The shape's constructor scales sizes by screen density, builds a rounded-rectangle
 * outline with an optional triangular tail, and fills it into an ARGB bitmap. It then derives the
 * stretch regions from the bitmap size, and buildNinePatch hands them to NinePatchBuilder. All
 * four public methods use Anchor.Top. The single enum instance owns one Paint that every shape
 * reuses and recolors just before each fill.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.belrorix.voxox.internal.VoxoxApp;

import app.view.DisplayUtils;
import app.view.NinePatchBuilder;

public enum BubbleRenderer {
    INSTANCE;

    private final Context appContext = VoxoxApp.getInstance().getApplicationContext();
    private final Resources resources = appContext.getResources();
    /**
     * These four sizes are density-independent units that BubbleShape multiplies by the screen
     * density; at density 2 the tail becomes 16 px and each corner radius 24 px.
     */
    private final int tailWidth = 8;
    private final int tailHeight = 8;
    private final float radiusX = 12;
    private final float radiusY = 12;
    private Paint paint;

    /**
     * The paint must exist before any BubbleShape renders, which holds because the enum
     * constructor runs before any public method can be called.
     */
    BubbleRenderer() {
        init();
    }

    /**
     * The constructor's steps depend on each other in order: cornerMask and tailPoints feed
     * buildPath, the finished outline feeds renderBitmap, and the bitmap's size feeds
     * computeOffsets. Moving any step earlier would read a null or zero field.
     */
    private class BubbleShape {

        private Path outline;
        private Bitmap bitmap;
        private Anchor anchor;
        private Side side;
        private float totalHeight;
        private float totalWidth;
        private int color;
        private float density;
        private float radiusX;
        private float radiusY;
        private int tailWidth;
        private int tailHeight;
        private Point[] tailPoints;
        /**
         * Bit 0 marks the top-right corner, bit 1 top-left, bit 2 bottom-right and bit 3
         * bottom-left; a set bit draws that corner square instead of curved.
         */
        private int cornerMask;
        private Point contentOffset;
        private Point contentPadding;
        /**
         * Both origins are set only to 0, so the outline starts at the top-left of the bitmap.
         */
        private float originY;
        private float originX;

        public BubbleShape(Side side, Anchor anchor, int color,
                           float radiusX, float radiusY, int tailWidth, int tailHeight) {
            this.side = side;
            this.anchor = anchor;
            this.density = DisplayUtils.getDensity();
            this.color = color;
            this.radiusX = radiusX * this.density;
            this.radiusY = radiusY * this.density;
            this.tailWidth = (int) (tailWidth * this.density);
            this.tailHeight = (int) (tailHeight * this.density);
            this.cornerMask = computeCornerMask();
            this.originY = 0;
            this.originX = 0;
            // The totals include the tail size even for tailless sides. At density 2 both are
            // 24*2+16 = 64, so the body alone is 64 by 64 px.
            this.totalHeight = this.radiusY * 2 + this.tailHeight;
            this.totalWidth = this.radiusX * 2 + this.tailWidth;
            tailPoints = buildTailPoints();
            outline = buildPath();
            this.bitmap = renderBitmap(this.color);
            computeOffsets();
        }

        /**
         * For Left, the tail sits at x 0 to tailWidth and the body is appended shifted right by
         * tailWidth, so it spans 16 to 80 at density 2. For Right, the tail is appended at x =
         * totalWidth, spanning 64 to 80. In both cases the path is 80 px wide.
         */
        private Path buildPath() {
            Path bubble = buildOutlinePath();
            if (hasTail()) {
                Path tail = buildTailPath();
                float dy = 0;
                float dx = 0;

                switch (this.anchor) {
                    case Bottom:
                        dy = totalHeight - tailHeight;
                        break;
                    case Offset:
                        // This centers the tail vertically, e.g. (64 - 0 - 16) / 2 = 24.
                        dy = (totalHeight - originY - tailHeight) / 2;
                        break;
                    default:
                    case Top:
                        dy = 0;
                        break;
                }

                switch (this.side) {
                    case Left:
                        dx = tailWidth;
                        tail.offset(0, dy);
                        tail.addPath(bubble, dx, 0);
                        bubble = tail;
                        break;
                    case Right:
                        dx = totalWidth;
                        bubble.addPath(tail, dx, dy);
                        break;
                    case None:
                    case NoneLeft:
                    case NoneRight:
                        break;
                }
            }
            return bubble;
        }

        /**
         * Each Point holds a start and a length for a stretch region. At density 2, a Right
         * bubble's 80x64 bitmap gives position (24, 16), which is the straight top edge from x 24
         * to 40 between the two corner arcs. Its padding (24, 16) is the straight side from y 24
         * to 40.
         */
        private void computeOffsets() {
            int w = this.bitmap.getWidth();
            int h = this.bitmap.getHeight();
            Point position = new Point(0, 0);
            Point padding = new Point(0, 0);
            // The cast binds before the multiply, so a radius of 18.75 px counts as 18*2 = 36, not
            // 37.
            position.y = w - (tailWidth + (int) this.radiusX * 2);
            switch (this.side) {
                case Left:
                    // The body of a Left or NoneLeft bubble starts tailWidth px in from the left,
                    // so its straight edge starts a tail width later: 16 + 24 = 40 at density 2.
                    position.x = tailWidth + (int) this.radiusX;
                    break;
                case Right:
                    position.x = (int) this.radiusX;
                    break;
                case NoneLeft:
                    position.x = tailWidth + (int) this.radiusX;
                    break;
                case None:
                case NoneRight:
                    position.x = (int) this.radiusX;
                    break;
                default:
                    break;
            }

            padding.y = h - (int) this.radiusY * 2;
            switch (this.anchor) {
                case Bottom:
                    padding.x = (int) this.radiusX;
                    break;
                case Offset:
                    // For Offset, the region starts below the centered tail and its length is
                    // halved.
                    padding.x = (int) this.radiusX + tailHeight;
                    padding.y = padding.y / 2;
                    break;
                case Top:
                    padding.x = (int) this.radiusX;
                    break;
                default:
                    break;
            }
            this.contentOffset = position;
            this.contentPadding = padding;
        }

        /**
         * The corner that meets the tail is drawn square so the tail joins a straight edge.
         * Left+Top squares top-left, Left+Bottom bottom-left, Right+Top top-right and Right+Bottom
         * bottom-right. Offset and every tailless side keep all four corners rounded.
         */
        private int computeCornerMask() {
            int mask = 0;
            switch (this.side) {
                case Left:
                    switch (this.anchor) {
                        case Top:
                            mask = 1 << 1;
                            break;
                        case Offset:
                            mask = 0 << 1;
                            break;
                        case Bottom:
                            mask = 1 << 3;
                            break;
                    }
                    break;

                case Right:
                    switch (this.anchor) {
                        case Top:
                            mask = 1;
                            break;
                        case Offset:
                            mask = 0;
                            break;
                        case Bottom:
                            mask = 1 << 2;
                    }
                    break;
                case None:
                case NoneLeft:
                case NoneRight:
                    break;
            }
            return mask;
        }

        private Point[] buildTailPoints() {
            Point[] points = null;
            switch (this.side) {
                case Left:
                    points = leftTailPoints();
                    break;
                case Right:
                    points = rightTailPoints();
                    break;
                default:
                case None:
                case NoneLeft:
                case NoneRight:
                    break;
            }
            return points;
        }

        /**
         * The bitmap size is the path's bounds truncated to whole pixels. Tailless NoneLeft and
         * NoneRight shapes are then copied into a bitmap tailWidth px wider, e.g. 64 to 80 at
         * density 2. NoneLeft places the body at x = tailWidth, matching where a Left body starts,
         * and NoneRight places it at x 0.
         */
        private Bitmap renderBitmap(int color) {
            Path path = getOutline();
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            Bitmap bitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            paint.setColor(color);
            c.drawPath(path, paint);

            if (needsSpacer()) {
                Bitmap spacedBitmap = Bitmap.createBitmap((int) bounds.width() + tailWidth, (int) bounds.height(), Bitmap.Config.ARGB_8888);
                int offset = 0;
                switch (this.side) {
                    case NoneLeft:
                        offset = this.tailWidth;
                        break;
                    default:
                        break;
                }

                c = new Canvas(spacedBitmap);
                paint.setColor(Color.TRANSPARENT);
                c.drawBitmap(bitmap, offset, 0, null);
                bitmap = spacedBitmap;
            }

            return bitmap;
        }

        /**
         * The points are in tail-local coordinates from 0 to tailWidth by 0 to tailHeight. The
         * vertical edge at x = tailWidth touches the body's left side, and the remaining point
         * juts out to the left.
         */
        private Point[] leftTailPoints() {

            Point[] points = new Point[3];
            int halfHeight = tailHeight / 2;
            switch (this.anchor) {
                case Top:
                    points[0] = new Point(0, 0);
                    points[1] = new Point(tailWidth, 0);
                    points[2] = new Point(tailWidth, tailHeight);
                    break;
                case Offset:
                    points[0] = new Point(0, halfHeight);
                    points[1] = new Point(tailWidth, 0);
                    points[2] = new Point(tailWidth, tailHeight);
                    break;
                case Bottom:
                    points[0] = new Point(tailWidth, 0);
                    points[1] = new Point(0, tailHeight);
                    points[2] = new Point(tailWidth, tailHeight);
                    break;
            }
            return points;
        }

        /**
         * Here the edge at x = 0 touches the body's right side, and the remaining point juts out
         * to the right at x = tailWidth.
         */
        private Point[] rightTailPoints() {

            Point[] points = new Point[3];
            int halfHeight = tailHeight / 2;
            switch (this.anchor) {
                case Top:
                    points[0] = new Point(0, 0);
                    points[1] = new Point(tailWidth, 0);
                    points[2] = new Point(0, tailHeight);
                    break;
                case Offset:
                    points[0] = new Point(0, 0);
                    points[1] = new Point(0, tailHeight);
                    points[2] = new Point(tailWidth, halfHeight);
                    break;
                case Bottom:
                    points[0] = new Point(0, 0);
                    points[1] = new Point(tailWidth, tailHeight);
                    points[2] = new Point(0, tailHeight);
                    break;
            }
            return points;
        }

        /**
         * The path starts on the right edge one radius below the top and goes around the
         * top-right, top-left, bottom-left and bottom-right corners. Each corner is a quadratic
         * curve unless its mask bit is set. At density 2 the straight runs are 64 - 2*24 = 16 px
         * long on each side.
         */
        private Path buildOutlinePath() {
            Path path = new Path();

            float rx = radiusX;
            float ry = radiusY;
            float w = totalWidth - originX;
            float h = totalHeight - originY;

            int mask = this.cornerMask;

            if (rx < 0) {
                rx = 0;
            }

            if (ry < 0) {
                ry = 0;
            }

            // Each radius is clamped to half of its side, so an oversized radius gives a
            // zero-length straight run instead of an outline that crosses itself.
            if (rx > (w / 2))
                rx = w / 2;

            if (ry > (h / 2))
                ry = h / 2;

            float width = w - 2 * rx;
            float height = h - 2 * ry;

            path.moveTo(totalWidth, originY + ry);

            // top right
            if ((mask & 1) == 0) {
                path.rQuadTo(0, -ry, -rx, -ry);
            } else {
                path.rLineTo(0, -ry);
                path.rLineTo(-rx, 0);
            }

            path.rLineTo(-width, 0);

            // top left
            if ((mask & 1 << 1) == 0) {
                path.rQuadTo(-rx, 0, -rx, ry);
            } else {
                path.rLineTo(-rx, 0);
                path.rLineTo(0, ry);
            }

            path.rLineTo(0, height);

            // bottom left
            if ((mask & 1 << 3) == 0) {
                path.rQuadTo(0, ry, rx, ry);
            } else {
                path.rLineTo(0, ry);
                path.rLineTo(rx, 0);
            }

            path.rLineTo(width, 0);

            // bottom right
            if ((mask & 1 << 2) == 0) {
                path.rQuadTo(rx, 0, rx, -ry);
            } else {
                path.rLineTo(rx, 0);
                path.rLineTo(0, -ry);
            }

            path.rLineTo(0, -height);

            path.close();
            return path;
        }

        /**
         * This returns null unless at least three points exist; buildPath calls it only for Left
         * and Right, whose point arrays always have three entries.
         */
        private Path buildTailPath() {
            Path path = null;
            if (this.tailPoints != null && tailPoints.length > 2) {
                path = new Path();
                path.moveTo(this.tailPoints[0].x, this.tailPoints[0].y);
                for (int i = 1; i < this.tailPoints.length; i++) {
                    path.lineTo(this.tailPoints[i].x, this.tailPoints[i].y);
                }
                path.close();
            }
            return path;
        }

        private Bitmap getBitmap() {
            return this.bitmap;
        }

        private Path getOutline() {
            return this.outline;
        }

        private Point getContentOffset() {
            return this.contentOffset;
        }

        private Point getContentPadding() {
            return this.contentPadding;
        }

        /**
         * None gets neither a tail nor a spacer, so its bitmap stays at the body width alone.
         */
        private boolean needsSpacer() {
            return this.side == Side.NoneLeft || this.side == Side.NoneRight;
        }

        private boolean hasTail() {
            return this.side != Side.NoneLeft && this.side != Side.NoneRight && this.side != Side.None;
        }
    }

    /**
     * SRC mode writes the fill color over the destination pixels, including their alpha. The alpha
     * of 0 set here is replaced when renderBitmap calls setColor, because a color int carries its
     * own alpha. Anti-aliasing smooths the corner arcs and the tail edges.
     */
    private void initPaint() {
        this.paint = new Paint();
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        this.paint.setTextScaleX(1);
        this.paint.setAlpha(0);
        this.paint.setAntiAlias(true);
    }

    /**
     * The offset pair becomes the horizontal stretch region and the padding pair the vertical one,
     * both as start and length.
     */
    private NinePatch buildNinePatch(Bitmap bitmap, Point offset, Point padding) {
        return new NinePatchBuilder(this.appContext.getResources(), bitmap)
                .addXRegion(offset.x, offset.y)
                .addYRegion(padding.x, padding.y)
                .build();
    }

    /**
     * A new shape and bitmap are built on every call; this enum caches nothing.
     */
    private NinePatch createNinePatch(Side side, Anchor anchor, int color) {
        BubbleShape shape = new BubbleShape(side, anchor, color,
                this.radiusX, this.radiusY,
                this.tailWidth, this.tailHeight);

        Point offset = shape.getContentOffset();
        Point padding = shape.getContentPadding();
        Bitmap bitmap = shape.getBitmap();
        return buildNinePatch(bitmap, offset, padding);
    }


    private void init() {
        initPaint();
    }

    /**
     * Sets where the tail sits along the bubble's height: top, vertically centered, or bottom.
     */
    private enum Anchor {
        Top,
        Offset,
        Bottom
    }

    /**
     * Left and Right carry a tail on that side. NoneLeft and NoneRight have no tail but keep its
     * width as padding on that side, and None has neither.
     */
    private enum Side {
        None,
        NoneLeft,
        NoneRight,
        Left,
        Right
    }

    public NinePatch noneLeftBubble(int color) {
        return createNinePatch(Side.NoneLeft, Anchor.Top, color);
    }

    public NinePatch leftBubble(int color) {
        return createNinePatch(Side.Left, Anchor.Top, color);
    }

    public NinePatch noneRightBubble(int color) {
        return createNinePatch(Side.NoneRight, Anchor.Top, color);
    }

    public NinePatch rightBubble(int color) {
        return createNinePatch(Side.Right, Anchor.Top, color);
    }
}
