// prints what the build did, and the argument npm passed on
console.log('building ' + require('./package.json').name + ' ' + process.argv.slice(2).join(' '));
