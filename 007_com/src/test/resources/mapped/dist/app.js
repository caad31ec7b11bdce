function a(n){var g="Hello, "+n;return g}
console.log(a("Ada"));
//# sourceMappingURL=app.js.map
