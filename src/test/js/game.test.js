const test = require('node:test');
const assert = require('node:assert');
const {play} = require('../../main/assets/game.js');

const last = () => 0.99; // the last free cell, and a 4

test('a move slides and merges each pair once, scores the merges and adds a tile', () => {
    const game = {board: [[2, 2, 2, 4], [0, 0, 0, 0], [0, 0, 0, 0], [0, 0, 0, 0]], score: 0, best: 0};
    assert.strictEqual(play(game, 'left', last), true);
    assert.deepStrictEqual(game.board, [[4, 2, 4, 0], [0, 0, 0, 0], [0, 0, 0, 0], [0, 0, 0, 4]]);
    assert.strictEqual(game.score, 4);
    assert.strictEqual(game.best, 4);
    assert.strictEqual(play(game, 'down', last), true);
    assert.deepStrictEqual(game.board, [[0, 0, 0, 0], [0, 0, 0, 0], [0, 0, 0, 4], [4, 2, 4, 4]]);
});

test('a move that changes nothing adds no tile, and a full board without pairs is over', () => {
    const game = {board: [[2, 4, 2, 4], [4, 2, 4, 2], [2, 4, 2, 4], [0, 4, 2, 4]], score: 0, best: 8};
    assert.strictEqual(play(game, 'right', last), false);
    assert.strictEqual(game.board[3][0], 0);
    assert.strictEqual(play(game, 'left', () => 0), true);
    assert.deepStrictEqual(game.board[3], [4, 2, 4, 2]);
    assert.strictEqual(game.best, 8);
    assert.strictEqual(game.over, true);
});
