// { "framework": "Vue" }
// Sample system mini program: its pages are about.js and chooseaddress.js.
new Vue({
  el: '#app',
  render: function (h) {
    return h('text', 'system')
  }
})
