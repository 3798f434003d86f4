/*
 * Shows a full-screen diagnostics page built entirely in code. It lists fixed feature and endpoint
 * text plus live status: connectivity, whether the panel cache exists, the time of the last
 * successful configuration, the number of TMDB banners, the last error and two preferences.
 * refreshStatus rebuilds the whole text on create, on every resume and after a refresh request.
 * Three buttons with fixed ids are routed through onClick to request a panel refresh, clear the
 * banner image caches or close the screen.
 */
package com.ixrebex.onelauncher.diagnostics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrebex.onelauncher.cache.LauncherCache;
import com.ixrebex.onelauncher.tmdb.BannerImageLoader;
import com.ixrebex.onelauncher.tmdb.TmdbBannerOverlay;
import com.ixrebex.onelauncher.ui.viewmodel.LauncherViewModel;
import com.ixrebex.onelauncher.v31.V31Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Tela de diagnóstico com o estado do painel, dos caches e das preferências. */
@SuppressWarnings("deprecation")
public final class DiagnosticsActivity extends Activity implements View.OnClickListener {
    /**
     * Null until onCreate runs; refreshStatus relies on that to skip work when called earlier.
     */
    private TextView info;

    /**
     * Does nothing when context is null.
     */
    public static void open(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, DiagnosticsActivity.class));
        }
    }

    /** Lê o estado da conexão de forma defensiva. */
    private boolean hasInternet() {
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo network = manager.getActiveNetworkInfo();
                if (network != null) {
                    return network.isConnected();
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive sticky mode hides the status and navigation bars; a swipe shows them only
        // briefly.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        ScrollView sv = new ScrollView(this);
        sv.setBackgroundColor(Color.parseColor("#FF06131B"));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels, not dp, so the spacing changes with screen density.
        root.setPadding(80, 40, 80, 40);

        TextView title = new TextView(this);
        title.setText("DIAGNÓSTICO VUZEBOX");
        title.setTextColor(Color.WHITE);

        title.setTextSize(24);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);

        info = new TextView(this);
        info.setTextColor(Color.parseColor("#FFD7E6F5"));
        info.setTextSize(16);
        info.setPadding(1, 24, 1, 24);
        root.addView(info);

        Button refresh = new Button(this);
        refresh.setText("ATUALIZAR PAINEL AGORA");
        // Ids 1001 to 1003 are the values onClick compares, so changing one here requires the same
        // change there.
        refresh.setId(1001);
        refresh.setOnClickListener(this);
        root.addView(refresh);

        Button cache = new Button(this);
        cache.setText("LIMPAR CACHE DE IMAGENS");
        cache.setId(1002);
        cache.setOnClickListener(this);
        root.addView(cache);

        Button close = new Button(this);
        close.setText("FECHAR");
        close.setId(1003);
        close.setOnClickListener(this);
        root.addView(close);

        sv.addView(root);
        setContentView(sv);
        // On first launch the text is built here and again in onResume, which Android calls right
        // after onCreate.
        refreshStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStatus();
    }

    private void refreshStatus() {
        if (info == null) return;
        StringBuilder sb = new StringBuilder();
        sb.append("VERSÃO: 3.1.1 (15) - FUTEBOL AUTO RECOVERY\n\n");
        sb.append("HOME: APPS FIXADOS + ORDEM + MOVER/REMOVER + FILTRO + HISTÓRICO DE ABERTURA\n\n");
        sb.append("RETRO: FAVORITOS + RECENTES + RETORNO AO JOGO + SAÍDA CONFIRMADA + SEM SALVAR/CARREGAR\n\n");
        sb.append("ESPORTES: API DO PAINEL → FALLBACK AUTOMÁTICO SPORTS HUB → CACHE DE 6 HORAS\n\n");
        sb.append("CANAIS: ROTA DO PAINEL/APP PADRÃO/PRIMEIRO FAVORITO + PLACAR AO VIVO\n\n");
        sb.append("CENTRAL: APP PADRÃO + MODO ECONÔMICO + BACKUP + RESTAURAÇÃO\n\n");
        sb.append("TMDB: BANNERS AMPLIADOS E CACHE CONTROLADO\n\n");
        sb.append("PAINEL: https://panel.example/\n\n");
        sb.append("HUB: https://hub.example/api/sports.json\n\n");
        sb.append("GAMES: https://games.example/retrogamesv2/\n\n");
        sb.append("INTERNET: ").append(hasInternet() ? "CONECTADA" : "SEM CONEXÃO").append("\n\n");
        sb.append("CACHE DO PAINEL: ").append(LauncherCache.hasCache() ? "DISPONÍVEL" : "AINDA NÃO CRIADO").append("\n\n");
        long lastSuccess = LauncherCache.getLastSuccess();
        sb.append("ÚLTIMA CONFIGURAÇÃO: ");
        // A value of 0 is the default that LauncherCache.init loads when no successful save
        // exists.
        if (lastSuccess > 0) {
            try {
                // Formats as day/month/year with a 24-hour time; if formatting throws, the line
                // still reports that a configuration exists.
                sb.append(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("pt", "BR")).format(new Date(lastSuccess)));
            } catch (Throwable ignored) {
                sb.append("DISPONÍVEL");
            }
        } else {
            sb.append("AINDA NÃO SINCRONIZADA");
        }
        sb.append("\n\nDESTAQUES TMDB: ").append(TmdbBannerOverlay.getBannerCount()).append(" carregados");
        sb.append("\n\nÚLTIMO ERRO: ");
        String lastError = LauncherCache.getLastError();
        // getLastError maps null to an empty string, so empty here means no recorded error.
        sb.append(lastError.isEmpty() ? "NENHUM" : lastError);
        sb.append("\n\nAPP PADRÃO DOS ESPORTES: ").append(V31Preferences.getSportsLabel(this));
        sb.append("\nMODO ECONÔMICO: ").append(V31Preferences.getEconomyMode(this) ? "ATIVADO" : "DESATIVADO");
        info.setText(sb.toString());
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;
        int id = view.getId();
        if (id == 1001) {
            LauncherViewModel.requestRefresh();
            Toast.makeText(this, "Atualização do painel solicitada", Toast.LENGTH_SHORT).show();
            // Rebuilds the status at once so the text matches the current cache values after the
            // request is made.
            refreshStatus();
        } else if (id == 1002) {
            // The status text is not rebuilt here because the next onResume or refresh rebuilds
            // it.
            BannerImageLoader.clearCaches(this);
            Toast.makeText(this, "Cache de imagens limpo", Toast.LENGTH_SHORT).show();
        } else if (id == 1003) {
            finish();
        }
    }
}
