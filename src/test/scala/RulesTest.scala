/*
 * Checks the laws the instances must keep. Logged steps must append their logs in the order the
 * steps run. Option products must be None when either side is None. sum and or must follow the
 * Either branch. Traversing Nil must give the effect's empty result. A traversal through a monoid
 * must keep list order. The identity Kleisli arrow must map like Identity. The fixtures first and
 * second carry different logs, so any reversal breaks the comparison with both.
 */
import org.junit.Test
import org.junit.Assert._

import flatmapthatshit._
import flatmapthatshitInstances._
import utils._

// The rules that the jobs rest on.
class RulesTest {
  val first: WithLog[Int] = (1, log("first"))
  val second: WithLog[Int] = (2, log("second"))
  val both = log("first") ++ log("second")

  @Test def logEntriesComeInTheOrderTheStepsRun(): Unit = {
    assertEquals(((1, 2), both), ApplicativeObject.loggerApplicative.product2[Int, Int]((first, second)))
    assertEquals(((1, 2), both), KleisliArrowObject.loggerKleisliArrow.product2[Int, Int]((first, second)))
    assertEquals(((1, 2), both), MonadObject.loggerMonad.product2[Int, Int]((first, second)))
    assertEquals((2, both), MonadObject.loggerMonad.flatMap((_: Int) => second)(first))
    // The outer log("first") goes ahead of the inner value's log("second").
    assertEquals((2, both), MonadObject.loggerMonad.join((second, log("first"))))
    // A Unit input starts the chain; first's log comes before second's.
    assertEquals((2, both), ArrowObject.loggerArrow.>~>((_: Unit) => first, (_: Int) => second)(()))
    assertEquals(((1, 2), both), ArrowObject.loggerArrow.bothApply((_: Int) => first, (_: Int) => second)((0, 0)))
    val byApp = new Applicative[WithLog] { // only app and map given, so product2 is the default one
      val η = ApplicativeObject.loggerApplicative.η
      override def map[Z, Y](z2y: Z => Y) = ApplicativeObject.loggerApplicative.map(z2y)
      override def app[Z, Y] = ApplicativeObject.loggerApplicative.app[Z, Y]
    }
    // This passing shows that the default product2 also keeps first's log before second's.
    assertEquals(((1, 2), both), byApp.product2[Int, Int]((first, second)))
  }

  @Test def optionProductIsNoneWhenEitherSideIsNone(): Unit = {
    assertEquals(Some((1, "a")), Option(1) product2 Option("a"))
    assertEquals(None, optionApplicative.product2[Int, Int]((None, Some(1))))
    assertEquals(None, optionApplicative.product2[Int, Int]((Some(1), None)))
  }

  @Test def sumAndOrTakeTheBranchOfTheirInput(): Unit = {
    val describe = sum((z: Int) => s"left $z", (y: String) => s"right $y")
    assertEquals("left 1", describe(Left(1)))
    assertEquals("right a", describe(Right("a")))
    // Left(1) runs the increment and gives 2; Right("abc") runs length and gives 3.
    val or = identityMonad.or[Int, String, Int]((z => Identity(z + 1), y => Identity(y.length)))
    assertEquals(Identity(2), or(Identity(Left(1))))
    assertEquals(Identity(3), or(Identity(Right("abc"))))
  }

  @Test def anEmptyListTraversesToResultOfNil(): Unit = {
    assertEquals(Some(Nil), listTraversable.traverse((x: Int) => Option(x)).apply(Nil))
    // Through the string monoid, traversing Nil gives the monoid's identity.
    assertEquals("", listTraversable.traverse[String, Int](_.toString).apply(Nil))
  }

  @Test def aTraverseThroughAMonoidKeepsTheListOrder(): Unit = {
    // The strings are concatenated in list order: 1, 2, 3 become "123".
    assertEquals("123", listTraversable.traverse[String, Int](_.toString).apply(List(1, 2, 3)))
  }

  @Test def identityKleisliArrowMapsLikeIdentity(): Unit = {
    assertEquals(Identity(2), identityKleisliArrow.map((x: Int) => x + 1)(Identity(1)))
    assertEquals(Identity(7), identityKleisliArrow.map2[Int, Int, Int] { case (a, b) => a + b }((Identity(2), Identity(5))))
    assertEquals(Identity("a"), identityKleisliArrow.seq("a")(Identity(1)))
  }
}
