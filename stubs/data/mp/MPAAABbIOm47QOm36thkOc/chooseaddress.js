// { "framework": "Vue" }
// Choose-address page: returns the picked address to the page that opened it.
new Vue({
  el: '#app',
  data: { address: { name: 'Demo', phone: '13800000000', area: 'Demo City', detail: '1 Demo Road' } },
  render: function (h) {
    var address = this.address
    return h('text', {
      on: { click: function () { weex.requireModule('navigator').setResult(address); weex.requireModule('navigator').pop() } }
    }, address.name + ' ' + address.detail)
  }
})
