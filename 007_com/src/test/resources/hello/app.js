function greet(name) {
  const greeting = "Hello, " + name;
  const times = [1, 2, 3].length;
  return greeting + " x" + times;
}

const people = ["Ada", "Linus"];
for (const person of people) {
  console.log(greet(person));
}
