// { "framework": "Vue" }
// Sample system mini program: its pages are about.js, chooseaddress.js, checkout.js and leaderboards.js.
new Vue({
  el: '#app',
  render: function (h) {
    return h('text', 'system')
  }
})
