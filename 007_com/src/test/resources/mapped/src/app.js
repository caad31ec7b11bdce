function greet(name) {
  const greeting = "Hello, " + name;
  return greeting;
}

console.log(greet("Ada"));
