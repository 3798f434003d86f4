package com.ixrebex.onelauncher.tmdb;

import android.content.Context;

import androidx.annotation.Nullable;

import coil.Coil;
import coil.ImageLoader;
import coil.disk.DiskCache;
import coil.memory.MemoryCache;
import coil.request.CachePolicy;
import coil.request.ImageRequest;

import com.ixrebex.onelauncher.cache.LauncherCache;
import com.ixrebex.onelauncher.data.model.TmdbBannerData;

import java.util.List;

/**
 * Carregador genérico para posters e backdrops exibidos na tela inicial,
 * com cache de memória e de disco do Coil habilitados.
 */
public final class BannerImageLoader {
    /**
     * Hash of the last list that was fully queued. 0 means none, and clearCaches sets it back to 0
     * so the same list will be preloaded again. A different list with an equal hash is skipped.
     */
    private static volatile int lastPreloadHash = 0;

    @Nullable
    private static ImageRequest buildRequest(@Nullable String url) {
        // An empty URL, a missing context or a builder failure all give null, and model() then
        // returns the raw value.
        if (url == null || url.isEmpty()) return null;
        Context context = LauncherCache.getContext();
        if (context == null) return null;
        try {
            return new ImageRequest.Builder(context)
                    .data(url)
                    .crossfade(true)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .build();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Devolve uma ImageRequest configurada quando o model é uma String não vazia,
     * ou o próprio model para outros tipos (Resource id, File etc.).
     */
    @Nullable
    public static Object model(@Nullable Object value) {
        // If the request cannot be built, the String is returned unchanged, so the caller still
        // gets a usable model.
        if (value instanceof String) {
            ImageRequest request = buildRequest((String) value);
            if (request != null) return request;
        }
        return value;
    }

    /**
     * Pré-carrega as imagens do carrossel inicial.
     * Não repete o trabalho enquanto a lista não mudar.
     */
    public static void preload(@Nullable List<TmdbBannerData> items) {
        if (items == null || items.isEmpty()) return;
        int hash = items.hashCode();
        if (hash == lastPreloadHash) return;

        Context context = LauncherCache.getContext();
        if (context == null) return;
        try {
            ImageLoader loader = Coil.imageLoader(context);
            for (TmdbBannerData item : items) {
                ImageRequest request = buildRequest(item.getImageUrl());
                if (request != null) loader.enqueue(request);
            }
            // Saved only after every request is queued. If anything throws, the hash stays
            // unchanged and the next call tries again.
            lastPreloadHash = hash;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Libera os caches de memória e de disco do Coil.
     */
    public static void clearCaches(@Nullable Context context) {
        // With no context passed in, the one held by LauncherCache is used. With neither, nothing
        // is cleared.
        Context appContext = context != null ? context : LauncherCache.getContext();
        if (appContext == null) return;
        try {
            ImageLoader loader = Coil.imageLoader(appContext);
            MemoryCache memoryCache = loader.getMemoryCache();
            if (memoryCache != null) memoryCache.clear();
            DiskCache diskCache = loader.getDiskCache();
            if (diskCache != null) diskCache.clear();
            lastPreloadHash = 0;
        } catch (Throwable ignored) {
        }
    }
}
