// { "framework": "Vue" }
// Sample index mini program: a list of the demo mini programs.
new Vue({
  el: '#app',
  data: { title: 'GalvaRix', mps: ['MPAAABcDemoGameMp0001'] },
  render: function (h) {
    return h('div', [h('text', this.title)].concat(this.mps.map(function (mpid) {
      return h('text', { on: { click: function () { weex.requireModule('galvarix').jumpToMPById(mpid) } } }, mpid)
    })))
  }
})
