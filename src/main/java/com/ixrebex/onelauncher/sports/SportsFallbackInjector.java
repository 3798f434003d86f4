package com.ixrebex.onelauncher.sports;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Quando a página do painel não lista nenhum jogo, busca o feed do sports hub, guarda a última cópia boa
 * por 6 horas no localStorage e lista os jogos como links vuzebox://open-channel.
 */
public final class SportsFallbackInjector {
    private static final long CACHE_MILLIS = 6 * 60 * 60 * 1000L;

    private SportsFallbackInjector() { }

    public static void inject(WebView view) {
        if (view == null) return;
        // The selectors are the ones the score fix in SportsWebViewClient uses for game rows. The flag makes
        // the script run once per document, like the score fix.
        String js = "(function(){if(window.__vbxFallback)return;window.__vbxFallback=1;"
                + "var HUB=" + JSONObject.quote(PremiumSportsStrip.hubUrl()) + ",KEY='vbx_hub_feed',MAX=" + CACHE_MILLIS + ";"
                + "function listed(){return document.querySelector('.teams,.detail-teams')}"
                + "function show(d){if(listed()||!d||!d.events||!d.events.length)return;"
                + "var box=document.createElement('div');box.id='vbx-hub-fallback';"
                + "d.events.forEach(function(e){var a=document.createElement('a'),n=e.home+' x '+e.away;"
                + "a.href='vuzebox://open-channel?name='+encodeURIComponent(n);a.textContent=n;a.style.display='block';"
                + "box.appendChild(a)});document.body.appendChild(box)}"
                + "setTimeout(function(){if(listed())return;var c=null;"
                + "try{c=JSON.parse(localStorage.getItem(KEY))}catch(e){}"
                + "fetch(HUB,{cache:'no-store'}).then(function(r){if(!r.ok)throw Error('HTTP');return r.json()})"
                + ".then(function(d){localStorage.setItem(KEY,JSON.stringify({at:Date.now(),feed:d}));show(d)})"
                + ".catch(function(){if(c&&Date.now()-c.at<MAX)show(c.feed)})},1500)})();";
        view.evaluateJavascript(js, null);
    }
}
