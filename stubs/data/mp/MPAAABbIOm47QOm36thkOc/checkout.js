// { "framework": "Vue" }
// Checkout page: shows the order handed in as page params.
new Vue({
  el: '#app',
  data: { params: weex.config.params || {} },
  render: function (h) {
    return h('div', [h('text', this.params.orderDesc), h('text', this.params.totalAmount)])
  }
})
