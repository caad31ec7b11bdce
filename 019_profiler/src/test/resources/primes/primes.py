import sys
import time


def is_prime(n):
    if n < 2:
        return False
    for d in range(2, int(n ** 0.5) + 1):
        if n % d == 0:
            return False
    return True


def count_primes(limit):
    return sum(1 for n in range(limit) if is_prime(n))


def slow_sum(limit):
    total = 0
    for n in range(limit):
        total += n * n
    return total


def main():
    print("primes below 20000:", count_primes(20000))
    sys.stdout.flush()
    deadline = time.time() + float(sys.argv[1]) if len(sys.argv) > 1 else 0
    rounds = 0
    while rounds == 0 or time.time() < deadline:
        slow_sum(50000)
        rounds += 1
    print("sums:", rounds > 0)


main()
