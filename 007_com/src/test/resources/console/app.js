const order = { id: 7, items: ["tea", "cake"] };
console.log("order", order.id, "of", order.items.length);
console.warn("low stock:", "cake");
console.error(new Error("payment declined"));
