from behave import given, when, then, register_type


def parse_number(text) -> int:
    return int(text)


register_type(Number=parse_number)


@given("an empty basket")
def step_empty(context):
    context.basket = []


@when("I add {count:d} apples")
def step_apples(context, count):
    context.basket += ["apple"] * count


@when("I add {count:Number} pears")
def step_pears(context, count):
    context.basket += ["pear"] * count


@then("the basket holds {total:d} fruits")
def step_total(context, total):
    assert len(context.basket) == total
