Feature: Market
  Fruit is bought by the piece and paid in dollars.

  Scenario: Buying apples
    Given an empty basket
    When I buy 3 apples
    And I buy 2 pears
    Then the basket holds 5 fruits

  Scenario Outline: Paying
    Given an empty basket
    When I pay <amount> dollars for <count> apples
    Then I get <change> dollars back

    Examples:
      | amount | count | change |
      | 10     | 4     | 2      |

  Scenario: Unknown step
    Given a step nobody wrote
