@shop
Feature: Basket
  The basket holds what the customer buys.

  Background:
    Given an empty basket

  Scenario: Adding apples
    When I add 3 apples
    And I add 2 pears
    Then the basket holds 5 fruits

  Scenario Outline: Paying
    When I pay <amount> dollars
    Then I get "<change>" back
    And the receipt shows <change>

    Examples:
      | amount | change |
      | 10     | 2      |

  Scenario: Unknown step
    Given a step nobody wrote
