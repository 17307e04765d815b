// The game of every page (index*.html). The page's file name, as MainActivity builds it, gives the
// language (_ru, _ua, else English), the night look (_n) and the player (_2 to _8; none is player 1).
(function () {
    'use strict';

    var SIZE = 4;

    // Slides one line of tiles towards its start; two equal tiles that meet merge once.
    function slide(line) {
        var tiles = line.filter(Boolean), out = [], score = 0;
        for (var i = 0; i < tiles.length; i++) {
            if (tiles[i] === tiles[i + 1]) {
                out.push(tiles[i] * 2);
                score += tiles[i] * 2;
                i++;
            } else {
                out.push(tiles[i]);
            }
        }
        while (out.length < line.length) out.push(0);
        return {line: out, score: score};
    }

    // The cell [row, column] that is the j-th of line k, counted from the edge the tiles go to.
    function cell(direction, k, j) {
        var back = SIZE - 1 - j;
        return {left: [k, j], right: [k, back], up: [j, k], down: [back, k]}[direction];
    }

    function move(board, direction) {
        var next = board.map(function (row) { return row.slice(); }), score = 0, moved = false;
        for (var k = 0; k < SIZE; k++) {
            var cells = [];
            for (var j = 0; j < SIZE; j++) cells.push(cell(direction, k, j));
            var result = slide(cells.map(function (c) { return board[c[0]][c[1]]; }));
            score += result.score;
            cells.forEach(function (c, j) {
                moved = moved || board[c[0]][c[1]] !== result.line[j];
                next[c[0]][c[1]] = result.line[j];
            });
        }
        return {board: next, score: score, moved: moved};
    }

    // A new 2, or a 4 one time in ten, on a free cell.
    function addTile(board, random) {
        var free = [];
        board.forEach(function (row, r) {
            row.forEach(function (value, c) { if (!value) free.push([r, c]); });
        });
        var at = free[Math.floor(random() * free.length)];
        board[at[0]][at[1]] = random() < 0.9 ? 2 : 4;
    }

    function newGame(best, random) {
        var board = [];
        for (var r = 0; r < SIZE; r++) board.push([0, 0, 0, 0]);
        addTile(board, random);
        addTile(board, random);
        return {board: board, score: 0, best: best, over: false};
    }

    // One move of the game; a move that changes nothing adds no tile. Returns whether it moved.
    function play(game, direction, random) {
        var result = move(game.board, direction);
        if (!result.moved) return false;
        game.board = result.board;
        game.score += result.score;
        game.best = Math.max(game.best, game.score);
        addTile(game.board, random);
        game.over = !['left', 'right', 'up', 'down'].some(function (d) { return move(game.board, d).moved; });
        return true;
    }

    if (typeof module !== 'undefined') {
        module.exports = {newGame: newGame, play: play};
        return;
    }

    var name = /index(_ru|_ua)?(_n)?(?:_(\d))?\.html/.exec(location.pathname) || [];
    var words = {
        en: ['Score', 'Best', 'New game', 'Game over!'],
        _ru: ['Счёт', 'Рекорд', 'Новая игра', 'Игра окончена!'],
        _ua: ['Рахунок', 'Рекорд', 'Нова гра', 'Гру закінчено!']
    }[name[1] || 'en'];
    var key = 'xx48.player' + (name[3] || 1);
    var game = JSON.parse(localStorage.getItem(key)) || newGame(0, Math.random);

    document.body.className = name[2] ? 'night' : 'day';
    document.body.innerHTML = '<div class="bar"><span>' + words[0] + ': <b id="score"></b></span><span>'
        + words[1] + ': <b id="best"></b></span><button id="new">' + words[2] + '</button></div>'
        + '<div id="board"></div><p id="over">' + words[3] + '</p>';
    var boardView = document.getElementById('board');

    function show() {
        localStorage.setItem(key, JSON.stringify(game));
        document.getElementById('score').textContent = game.score;
        document.getElementById('best').textContent = game.best;
        document.getElementById('over').style.visibility = game.over ? 'visible' : 'hidden';
        boardView.innerHTML = '';
        game.board.forEach(function (row) {
            row.forEach(function (value) {
                var tile = document.createElement('div');
                tile.textContent = value || '';
                if (value) tile.style.background = 'hsl(' + (50 - 4 * Math.log2(value)) + ',90%,' + (88 - 4 * Math.log2(value)) + '%)';
                boardView.appendChild(tile);
            });
        });
    }

    function go(direction) {
        if (direction && play(game, direction, Math.random)) show();
    }

    document.getElementById('new').onclick = function () {
        game = newGame(game.best, Math.random);
        show();
    };
    document.addEventListener('keydown', function (e) {
        go({ArrowLeft: 'left', ArrowRight: 'right', ArrowUp: 'up', ArrowDown: 'down'}[e.key]);
    });
    var start = null;
    document.addEventListener('touchstart', function (e) { start = e.touches[0]; });
    document.addEventListener('touchmove', function (e) { e.preventDefault(); }, {passive: false});
    document.addEventListener('touchend', function (e) {
        var dx = e.changedTouches[0].clientX - start.clientX, dy = e.changedTouches[0].clientY - start.clientY;
        if (Math.max(Math.abs(dx), Math.abs(dy)) > 30) {
            go(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 'right' : 'left') : (dy > 0 ? 'down' : 'up'));
        }
    });
    show();
})();
