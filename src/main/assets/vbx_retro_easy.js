// Layout simplificado do portal retrô: foco bem visível para o controle remoto e, no modo econômico
// (window.__vbxEconomyMode), sem animações nem transições. Injetado no início e no fim de cada página:
// rodar de novo só reescreve o mesmo estilo.
(function () {
  var style = document.getElementById('vbx-retro-easy');
  if (!style) {
    style = document.createElement('style');
    style.id = 'vbx-retro-easy';
    (document.head || document.documentElement).appendChild(style);
  }
  var css = 'a:focus,button:focus,input:focus,select:focus,[tabindex]:focus{'
    + 'outline:4px solid #ffd54f!important;outline-offset:3px!important}';
  if (window.__vbxEconomyMode) {
    css += '*,*::before,*::after{animation:none!important;transition:none!important}';
  }
  style.textContent = css;
})();
