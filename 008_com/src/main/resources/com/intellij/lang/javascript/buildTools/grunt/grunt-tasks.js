// Lists the tasks a Gruntfile registers, as a JSON array of names: node grunt-tasks.js GRUNT_PACKAGE_DIR GRUNTFILE
var grunt = require(process.argv[2]);
grunt.option('gruntfile', process.argv[3]);
grunt.task.init([], {help: true});
console.log(JSON.stringify(Object.keys(grunt.task._tasks)));
