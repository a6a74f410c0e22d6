// { "framework": "Vue" }
// About page of a mini program: shows the name and logo handed in as page params.
new Vue({
  el: '#app',
  data: { params: weex.config.params || {} },
  render: function (h) {
    return h('div', [h('image', { attrs: { src: this.params.logo } }), h('text', this.params.name)])
  }
})
