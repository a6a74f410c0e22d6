// { "framework": "Vue" }
// Leaderboards page: shows the leaderboard of the mini program handed in as page params.
new Vue({
  el: '#app',
  data: { list: [] },
  created: function () {
    var self = this
    weex.requireModule('galvarix').getLeaderBoards({ mpid: weex.config.params.mpid }, function (res) {
      if (res.ok) self.list = res.data.list
    })
  },
  render: function (h) {
    return h('div', this.list.map(function (item) { return h('text', item.userid + ' ' + item.score) }))
  }
})
