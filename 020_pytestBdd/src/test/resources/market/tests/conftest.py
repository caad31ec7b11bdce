from pytest_bdd import given, parsers


@given(parsers.parse("an empty basket"), target_fixture="basket")
def basket():
    return []
