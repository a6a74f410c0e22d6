// Demo game: counts taps on the canvas. Packed encrypted.
var canvas = document.getElementById('game');
var context = canvas.getContext('2d');
var taps = 0;
function draw() {
  context.clearRect(0, 0, canvas.width, canvas.height);
  context.fillText('Taps: ' + taps, 20, 40);
}
canvas.addEventListener('click', function () {
  taps++;
  draw();
});
draw();
