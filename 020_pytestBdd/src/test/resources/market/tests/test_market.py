from pytest_bdd import scenario, given, when, then, parsers

PRICE = 2


@scenario("market.feature", "Buying apples")
def test_buying_apples():
    pass


@scenario("market.feature", "Paying")
def test_paying():
    pass


@when(parsers.parse("I buy {count:d} apples"))
def buy_apples(basket, count):
    basket.extend(["apple"] * count)


@when(parsers.re(r"I buy (?P<count>\d+) pears"), converters={"count": int})
def buy_pears(basket, count):
    basket.extend(["pear"] * count)


@then(parsers.cfparse("the basket holds {total:d} fruits"))
def basket_holds(basket, total):
    assert len(basket) == total


@when(parsers.parse("I pay {amount:d} dollars for {count:d} apples"), target_fixture="change")
def change(amount, count):
    return amount - PRICE * count


@then(parsers.parse("I get {expected:d} dollars back"))
def change_back(change, expected):
    assert change == expected
