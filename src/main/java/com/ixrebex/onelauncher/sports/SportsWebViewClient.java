package com.ixrebex.onelauncher.sports;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ixrebex.onelauncher.v31.SportsAppPickerActivity;
import com.ixrebex.onelauncher.v31.V31Preferences;

/**
 * Intercepta o protocolo interno usado pela WebView e abre o app esportivo correspondente.
 *
 * Formato esperado:
 * vuzebox://open-channel?name=Canal&package=com.exemplo.app&stream=https%3A%2F%2F...
 */
public final class SportsWebViewClient extends WebViewClient {
    private final Activity activity;

    public SportsWebViewClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * The request-based overload serves newer API levels and the String overload serves older
     * ones. Both return handleUrl's verdict: true consumes the URL, and false lets the WebView
     * load it.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view == null) {
            return;
        }
        // O placar ocupa uma coluna estável entre os dois times.
        // O atributo data-vbx-row marca as linhas já ajustadas para não reprocessá-las.
        String css = ""
                + ".teams[data-vbx-row],.detail-teams[data-vbx-row]{"
                + "display:grid!important;grid-template-columns:minmax(0,1fr) 46px 20px 46px minmax(0,1fr)!important;"
                + "align-items:center!important;gap:5px!important}"
                + ".vbx-team-score{font-size:24px!important;line-height:1!important;font-weight:900!important;"
                + "text-align:center!important;color:#fff!important;font-variant-numeric:tabular-nums}"
                + ".teams[data-vbx-row]>.score,.detail-teams[data-vbx-row]>.score{min-width:0!important;display:flex!important;"
                + "flex-direction:row!important;align-items:center!important;justify-content:center!important;gap:0!important}"
                + ".score-separator,.versus{font-size:13px!important;color:#93a4bb!important}"
                + ".teams[data-vbx-row]>.team,.detail-teams[data-vbx-row]>.detail-team{min-width:0!important}";
        // Two self-contained functions run here, each guarded by a window flag because
        // onPageFinished can fire more than once for the same document. The CSS is spliced inside
        // single quotes, so it must not contain a single quote or backslash. In the first script,
        // a score with three spans such as "2", "-", "1" becomes a home span "2" before .score and
        // an away span "1" before the second team, leaving only "-" inside .score. That fills the
        // grid columns team, 46px, 20px, 46px, team, and a MutationObserver reapplies it to rows
        // added later.
        String js = "(function(){"
                + "if(window.__vbxScoreFix)return;window.__vbxScoreFix=1;"
                + "var s=document.createElement('style');s.id='vbx-score-fix';s.textContent='" + css + "';"
                + "(document.head||document.documentElement).appendChild(s);"
                + "function fixOne(t,sel){"
                + "if(t.getAttribute('data-vbx-row')==='1')return;"
                + "var teams=t.querySelectorAll(sel),score=t.querySelector('.score');"
                + "if(teams.length<2||!score)return;"
                + "var parts=score.querySelectorAll('span'),h=document.createElement('span'),a=document.createElement('span'),sep;"
                + "if(parts.length>=3&&!parts[0].classList.contains('versus')){"
                + "h.textContent=parts[0].textContent;a.textContent=parts[2].textContent;sep=parts[1]"
                + "}else{sep=parts[0]||document.createElement('span');if(!parts.length){sep.className='versus';sep.textContent='VS'}}"
                + "h.className='vbx-team-score';a.className='vbx-team-score';"
                + "t.insertBefore(h,score);t.insertBefore(a,teams[1]);"
                + "score.innerHTML='';score.appendChild(sep);t.setAttribute('data-vbx-row','1')"
                + "}"
                + "function fix(){"
                + "Array.prototype.forEach.call(document.querySelectorAll('.teams'),function(t){fixOne(t,'.team')});"
                + "Array.prototype.forEach.call(document.querySelectorAll('.detail-teams'),function(t){fixOne(t,'.detail-team')})"
                + "}"
                + "fix();new MutationObserver(fix).observe(document.documentElement,{childList:true,subtree:true})"
                + "})();"
                // Foca o evento pedido na URL e resolve canais sem destino antes de abri-los.
                + ";(function(){if(window.__vbxV31)return;window.__vbxV31=1;"
                + "function norm(v){return String(v||'').toLowerCase().replace(/\\s+/g,' ').trim()}"
                + "function focusEvent(){var q=new URLSearchParams(location.search),id=q.get('event_id')||'',"
                + "home=norm(q.get('home')),away=norm(q.get('away'));if(!id&&!home&&!away)return;"
                + "setTimeout(function(){var nodes=document.querySelectorAll('[data-event-id],.game-card,.event-card,.game,.event,button');"
                + "for(var i=0;i<nodes.length;i++){var n=nodes[i],nid=n.getAttribute('data-event-id')||n.getAttribute('data-id')||'',"
                + "txt=norm(n.textContent),ok=(id&&nid&&String(nid)===String(id))||(home&&away&&txt.indexOf(home)>=0&&txt.indexOf(away)>=0);"
                + "if(ok){n.focus();n.click();return}}},450)}"
                + "document.addEventListener('click',function(ev){var n=ev.target;"
                + "while(n&&n!==document&&n.tagName!=='A')n=n.parentNode;if(!n||n===document)return;"
                + "var href=n.getAttribute('href')||'';if(href.indexOf('vuzebox://open-channel')!==0)return;"
                + "var u;try{u=new URL(href)}catch(e){return}"
                + "if(u.searchParams.get('package')||u.searchParams.get('deeplink')||u.searchParams.get('url')||u.searchParams.get('stream'))return;"
                + "ev.preventDefault();ev.stopPropagation();var name=u.searchParams.get('name')||'';"
                + "fetch('v31_routes/api.php?action=resolve&name='+encodeURIComponent(name),{cache:'no-store'})"
                + ".then(function(r){if(!r.ok)throw Error('HTTP');return r.json()})"
                + ".then(function(d){if(!d||d.status!=='success'||!d.route)throw Error('route');"
                + "if(d.route.package_name)u.searchParams.set('package',d.route.package_name);"
                + "if(d.route.deeplink)u.searchParams.set('deeplink',d.route.deeplink);location.href=u.toString()})"
                + ".catch(function(){location.href=href})},true);"
                + "focusEvent()})();";
        // The second script listens for clicks in the capture phase, so it sees open-channel
        // anchors before the page's own handlers. Links that already carry package, deeplink, url
        // or stream are left alone. For the rest it asks v31_routes/api.php, relative to the page,
        // for a route and navigates to the enriched URL. On any failure it navigates to the
        // original href, which handleUrl resolves through its name-based fallbacks. focusEvent
        // waits 450 ms, then clicks the first node whose id equals event_id or whose lowercased,
        // space-collapsed text contains both team names.
        view.evaluateJavascript(js, null);
        SportsFallbackInjector.inject(view);
    }

    private boolean handleUrl(String url) {
        if (url == null || !url.startsWith("vuzebox://")) {
            return false;
        }

        Uri action = Uri.parse(url);
        String host = action.getHost();
        if ("close".equals(host)) {
            activity.finish();
            return true;
        }
        if (!"open-channel".equals(host)) {
            return true;
        }

        // A missing or empty name falls back to a generic label, which is used in the toast and
        // passed to launchSportsApp.
        String name = action.getQueryParameter("name");
        if (TextUtils.isEmpty(name)) {
            name = "Canal esportivo";
        }
        String pkg = action.getQueryParameter("package");
        String deeplink = action.getQueryParameter("deeplink");
        // Target precedence is deeplink, then url, then stream. For example, a link with only
        // stream=https%3A... uses that decoded stream as the ACTION_VIEW data.
        if (TextUtils.isEmpty(deeplink)) deeplink = action.getQueryParameter("url");
        if (TextUtils.isEmpty(deeplink)) deeplink = action.getQueryParameter("stream");

        // The first attempt views the deep link, pinned to pkg when one is given. Any Throwable,
        // such as no activity handling the intent, is swallowed so control falls through to the
        // name-based launch. The recent app is recorded only after startActivity returns.
        if (V31Preferences.isSafeDeepLink(deeplink)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
                if (!TextUtils.isEmpty(pkg)) intent.setPackage(pkg);
                activity.startActivity(intent);
                if (!TextUtils.isEmpty(pkg)) V31Preferences.recordRecentApp(activity, pkg);
                return true;
            } catch (Throwable ignored) {}
        }

        // The second attempt passes the name and a possibly empty package to V31Preferences; a
        // true result ends handling with a confirmation toast.
        if (V31Preferences.launchSportsApp(activity, name, pkg)) {
            toast("Abrindo canal: " + name);
            return true;
        }

        // As a last resort the app picker opens. The method still returns true, so the WebView
        // stays on the current page.
        SportsAppPickerActivity.open(activity);
        toast("Escolha o aplicativo que abrirá os canais esportivos.");
        return true;
    }

    private void toast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
