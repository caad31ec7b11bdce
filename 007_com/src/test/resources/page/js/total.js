function total(prices) {
  let sum = 0;
  for (const price of prices) {
    sum += price;
  }
  return sum;
}

document.getElementById("total").textContent = "Total: " + total([3, 4, 5]);
