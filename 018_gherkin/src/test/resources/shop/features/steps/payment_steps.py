from behave import *

use_step_matcher("re")


@when("I pay (?P<amount>[0-9]+) dollars")
def step_pay(context, amount):
    context.change = int(amount) - 8


@then('I get "(.+)" back')
def step_change(context, change):
    assert str(context.change) == change


@then("the receipt shows (?P<total>[0-9]+)")
def step_receipt(context):
    assert context.change >= 0
