/*
 * Draws a darkening gradient plus a title, type badge, year, rating and synopsis over a Compose
 * image, but only when that image matches one of the current banners. setBanners publishes a
 * static list that every instance reads, and hands it to BannerImageLoader for preloading. invoke
 * runs as a Compose draw lambda: it draws the underlying content, finds the banner whose image URL
 * equals String.valueOf(image), and then paints on the native Canvas. All positions and text sizes
 * scale with the drawn width or height, so the layout keeps its proportions at any size.
 */
package com.ixrebex.onelauncher.tmdb;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.graphics.AndroidCanvas_androidKt;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;

import com.ixrebex.onelauncher.data.model.TmdbBannerData;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Desenha gradientes e texto por cima do backdrop usando android.graphics.Canvas.
 * Usa o Canvas nativo do pipeline do Compose apenas para esta camada.
 * O overlay só é desenhado quando a imagem corresponde a um banner conhecido.
 */
public final class TmdbBannerOverlay implements Function1<ContentDrawScope, Unit> {
    /**
     * Volatile so a list set from any thread is visible when drawing. Readers copy it into a local
     * variable so a concurrent replacement cannot swap it mid-loop.
     */
    private static volatile List<TmdbBannerData> banners = null;

    /**
     * Image model this overlay was created for, matched by its String form against banner URLs.
     */
    private final Object image;

    public TmdbBannerOverlay(@Nullable Object image) {
        this.image = image;
    }

    /**
     * Returns 0 before any list is set or after null is passed.
     */
    public static int getBannerCount() {
        List<TmdbBannerData> snapshot = banners;
        return snapshot != null ? snapshot.size() : 0;
    }

    /**
     * Preloading is skipped when the list's hashCode equals the last preloaded one. Passing null
     * makes every overlay stop drawing.
     */
    public static void setBanners(@Nullable List<TmdbBannerData> items) {
        banners = items;
        BannerImageLoader.preload(items);
    }

    @NonNull
    @Override
    public Unit invoke(@NonNull ContentDrawScope drawScope) {
        // Drawing the content first keeps the backdrop beneath the overlay; with no matching
        // banner the image appears unchanged.
        drawScope.drawContent();
        TmdbBannerData banner = findBanner(image);
        if (banner == null) {
            return Unit.INSTANCE;
        }
        // The Compose canvas is unwrapped to android.graphics.Canvas so Paint, shaders and
        // StaticLayout can be used directly.
        Canvas canvas = AndroidCanvas_androidKt.getNativeCanvas(drawScope.getDrawContext().getCanvas());
        float width = DrawScopeSize.width(drawScope);
        float height = DrawScopeSize.height(drawScope);
        drawGradients(canvas, width, height);
        drawTextBlock(canvas, banner, width, height);
        return Unit.INSTANCE;
    }

    @Nullable
    private static TmdbBannerData findBanner(@Nullable Object image) {
        List<TmdbBannerData> snapshot = banners;
        if (snapshot == null) return null;
        // String.valueOf turns a null image into "null"; the first banner whose image URL equals
        // this text wins.
        String key = String.valueOf(image);
        for (TmdbBannerData item : snapshot) {
            if (Objects.equals(item.getImageUrl(), key)) return item;
        }
        return null;
    }

    private static void drawGradients(@NonNull Canvas canvas, float width, float height) {
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF area = new RectF(0f, 0f, width, height);
        // Bottom fade runs from transparent at 30% of the height to mostly opaque black at the
        // bottom; at height 400 it starts at y=120. Both passes fill the whole rect and stack.
        fill.setShader(new LinearGradient(0f, height * 0.30f, 0f, height,
                0x00000000, 0xE6000000, Shader.TileMode.CLAMP));
        canvas.drawRect(area, fill);

        // Left fade is dark at x=0 and fully transparent from 72% of the width onward, behind the
        // left-aligned text column.
        fill.setShader(new LinearGradient(0f, 0f, width * 0.72f, 0f,
                0xB8000000, 0x00000000, Shader.TileMode.CLAMP));
        canvas.drawRect(area, fill);
    }

    private static void drawTextBlock(@NonNull Canvas canvas,
                                      @NonNull TmdbBannerData banner,
                                      float width,
                                      float height) {
        // Example with width 1920 and height 600: left is 67.2 and the title is 66px in a 1440px
        // column of at most two lines from y=234. The badge row spans y=414 to 462 with baselines
        // at 445.2, and the synopsis starts at y=492.
        float left = width * 0.035f;
        TextPaint titlePaint = makeTextPaint(height * 0.110f, 0xFFFFFFFF, true);
        StaticLayout titleLayout = buildLayout(safeText(banner.getTitle(), "Destaque"),
                titlePaint, (int) (width * 0.75f), 2);
        drawLayout(canvas, titleLayout, left, height * 0.39f);

        float badgeTop = height * 0.69f;
        float badgeBottom = height * 0.77f;
        TextPaint badgePaint = makeTextPaint(height * 0.034f, 0xFFFFFFFF, true);
        // Any media type other than "tv", including null, is labelled FILME.
        String badgeText = "tv".equals(banner.getMediaType()) ? "SÉRIE" : "FILME";
        // Pill width is the label width plus 0.018 of the height as padding on each side; the
        // label starts at left plus that padding.
        float badgeWidth = badgePaint.measureText(badgeText) + height * 0.036f;
        Paint bubble = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubble.setColor(0xE63F51B5);
        RectF badgeRect = new RectF(left, badgeTop, left + badgeWidth, badgeBottom);
        canvas.drawRoundRect(badgeRect, height * 0.014f, height * 0.014f, bubble);
        canvas.drawText(badgeText, left + height * 0.018f, badgeTop + height * 0.052f, badgePaint);

        String yearText = safeText(banner.getYear(), "");
        canvas.drawText(yearText, left + badgeWidth + height * 0.020f,
                badgeTop + height * 0.052f, badgePaint);
        // The rating starts after the year with a gap of 0.025 of the height. An empty year
        // measures 0, so the rating then sits 0.045 of the height after the pill.
        float ratingX = left + badgeWidth + height * 0.020f + badgePaint.measureText(yearText) + height * 0.025f;
        TextPaint ratingPaint = makeTextPaint(height * 0.034f, 0xFFFFD54F, true);
        canvas.drawText("NOTA " + formatRating(banner.getRating()) + " / 10", ratingX,
                badgeTop + height * 0.052f, ratingPaint);

        TextPaint overviewPaint = makeTextPaint(height * 0.038f, 0xFFF2F2F2, false);
        StaticLayout overviewLayout = buildLayout(safeText(banner.getOverview(), ""), overviewPaint,
                (int) (width * 0.70f), 3);
        drawLayout(canvas, overviewLayout, left, height * 0.82f);
    }

    /**
     * The pt-BR locale uses a comma as decimal separator, so 7.46 becomes "7,5".
     */
    @NonNull
    private static String formatRating(double rating) {
        return String.format(new Locale("pt", "BR"), "%.1f", rating);
    }

    private static void drawLayout(@NonNull Canvas canvas,
                                   @NonNull StaticLayout layout,
                                   float x,
                                   float y) {
        // StaticLayout draws from the origin, so the canvas is translated first and restored
        // afterwards to keep the shift away from later draws.
        int state = canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restoreToCount(state);
    }

    /**
     * Text beyond the line limit is cut at the end of the last allowed line with an ellipsis.
     */
    @NonNull
    private static StaticLayout buildLayout(@Nullable String value, @NonNull TextPaint paint, int width, int lines) {
        String text = value != null ? value : "";
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setMaxLines(lines)
                .setIncludePad(false)
                .build();
    }

    @NonNull
    private static TextPaint makeTextPaint(float size, int color, boolean bold) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        if (bold) paint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        // Every text paint gets a dark shadow with 3px blur and 1px offset.
        paint.setShadowLayer(3f, 1f, 1f, 0xCC000000);
        return paint;
    }

    @NonNull
    private static String safeText(@Nullable String value, @NonNull String fallback) {
        // Whitespace-only values count as missing, but a present value is returned untrimmed.
        return value == null || value.trim().isEmpty() ? fallback : value;
    }

}
