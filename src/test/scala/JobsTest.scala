/*
 * Exercises the library's functors, applicatives, monads, arrows, Kleisli arrows, loggers,
 * traversables, monoids, natural transformations, printers and plain combinators, with one test
 * method for each group. Each test builds values directly and pins their behaviour with
 * assertEquals. The WithLog instances come from scoped imports of ApplicativeObject,
 * KleisliArrowObject, MonadObject or ArrowObject. The loggers test puts each import in its own
 * block, so each assertion sees only one of them. Most assertions feed in the shared inc and add.
 */
import org.junit.Test
import org.junit.Assert._

import flatmapthatshit._
import flatmapthatshitInstances._
import utils._

// One test a job of ../shared/jobs.md, calling the library as a caller does.
class JobsTest {
  val inc = (x: Int) => x + 1
  /**
   * add takes one tuple, not two arguments, because map2, arrow and define hand their function a
   * pair.
   */
  val add: ((Int, Int)) => Int = { case (a, b) => a + b }

  @Test def functorMapsInsideTheEffect(): Unit = {
    assertEquals(Some(2), Functor[Option].map(inc)(Some(1)))
    // kMap swaps the content for a constant, so on None there is nothing to swap and the result
    // stays None.
    assertEquals(None, Functor[Option].kMap(5)(None))
    assertEquals(Identity(2), Identity(1).map(inc))
    // seq keeps the effect but replaces its value, so Some(1) becomes Some("a").
    assertEquals(Some("a"), (Some(1): Option[Int]).seq("a"))
    import ApplicativeObject._
    // WithLog is a value paired with a log, and map changes only the value, leaving List("x") as
    // it was.
    assertEquals((2, List("x")), Functor[WithLog].map(inc)((1, List("x"))))
  }

  @Test def applicativeCombinesIndependentEffects(): Unit = {
    assertEquals(Some(3), optionApplicative.map2(add)((Some(1), Some(2))))
    assertEquals(Some(5), optionApplicative.app[Int, Int]((Some(_ + 4), Some(1))))
    assertEquals(Identity((1, "a")), Identity(1) and Identity("a"))
    assertEquals(Identity(2), Identity(1) app Identity(inc))
    assertEquals(Identity(7), identityMonad.map2(add)((Identity(2), Identity(5))))
    import KleisliArrowObject._
    // result wraps 3 with an empty log, giving (3, Nil).
    assertEquals((3, Nil), loggerKleisliArrow.result(3))
  }

  @Test def monadChainsDependentSteps(): Unit = {
    assertEquals(Identity(2), Identity(1) flatMap (x => Identity(x + 1)))
    assertEquals(Identity(1), identityMonad.join(Identity(Identity(1))))
    assertEquals(Identity("a"), Identity(1) flatSeq Identity("a"))
    import MonadObject._
    // Left("l") selects the first function, which returns 3 and log("l"); the input's Nil log adds
    // nothing.
    assertEquals((3, log("l")), loggerMonad.or[String, Int, Int]((s => (3, log(s)), y => (y, Nil)))((Left("l"), Nil)))
  }

  @Test def arrowsCompose(): Unit = {
    val double: Int ~~> Int = identityArrow.arrow(_ * 2)
    // double runs first: 1 doubles to 2, and inc makes it 3.
    assertEquals(Identity(3), (double >~> identityArrow.arrow(inc))(1))
    // define pairs the input with inc of it, so 3 and 4 add to 7.
    assertEquals(Identity(7), identityArrow.define[Int, Int, Int](inc)(identityArrow.arrow(add))(3))
    assertEquals(Identity(12), ArrowFunctionOps[~~>, Int, Int](inc).`def`[Int, Int](identityArrow.arrow(y => z => y * z))(3))
    // value sets the fixed 5 beside the input 3, and add gives 8.
    assertEquals(Identity(8), ArrowValOps[~~>, Int, Int](5).value[Int, Int](identityArrow.arrow(add))(3))
    assertEquals(Identity((2, 6)), identityArrow.bothApply(identityArrow.arrow(inc), double)((1, 3)))
    assertEquals(Identity(()), (identityArrow.duplicate[Int] >~> identityArrow.leftProjection >~> identityArrow.ignore)(1))
    import ArrowObject._
    val logged: Int ===> Int = x => (x + 1, log(x))
    // logged turns 3 into 4 and logs 3. The second step, with y as 4, logs 4 and adds the input 3,
    // giving 7 and both entries in that order.
    assertEquals((7, log(3) ++ log(4)), loggerArrow.flatDef[Int, Int, Int](logged)(y => ((z: Int) => y + z, log(y)))(3))
    val half: Int => Identity[Int] = x => Identity(x / 2)
    // half turns 4 into 2, and add pairs it with the input 4 to give 6.
    assertEquals(Identity(6), identityMonad.flatDefine[Int, Int, Int](half)(identityMonad.arrow(add))(4))
    // 4 halves to 2 and then to 1.
    assertEquals(Identity(1), identityMonad.>~>(half, half)(4))
  }

  @Test def kleisliArrowsBindAnEffect(): Unit = {
    assertEquals(Identity(8), identityKleisliArrow.flatValue[Int, Int, Int](Identity(5))(p => Identity(add(p)))(3))
    assertEquals(Identity((1, "a")), identityKleisliArrow.product2[Int, String]((Identity(1), Identity("a"))))
    import KleisliArrowObject._
    // 5 with log(5) is bound to y and multiplied by the input 3. The second step's log is Nil, so
    // only log(5) remains.
    assertEquals((15, log(5)), loggerKleisliArrow.kFlatVal[Int, Int, Int]((5, log(5)))(y => (z => y * z, Nil))(3))
  }

  /**
   * Every logger records a single entry and returns Unit as its value.
   */
  @Test def loggersRecordEntries(): Unit = {
    { import ApplicativeObject._; assertEquals(((), log(1)), LoggerApplicative[WithLog].log(1)) }
    { import KleisliArrowObject._; assertEquals(((), List("w")), LoggerKleisliArrow[WithLog].write(List("w"))) }
    { import MonadObject._; assertEquals(((), log("m")), LoggerMonad[WithLog].log("m")) }
    { import ArrowObject._; assertEquals(((), log(2)), loggerArrow.log(2)) }
  }

  @Test def traversablesTraverseAndSequenceAList(): Unit = {
    assertEquals(Some(List(2, 3)), listTraversable.traverse((x: Int) => Option(x + 1)).apply(List(1, 2)))
    val sequenceOption: List[Option[Int]] => Option[List[Int]] = Traversable[List].sequence(optionApplicative)
    // A single None makes the whole sequence None.
    assertEquals(None, sequenceOption(List(Some(1), None)))
    assertEquals(Identity(List(1)), listTraversable.traverse((x: Int) => Identity(x)).apply(List(1)))
    // Sequencing through logMonoid concatenates the logs in list order.
    val sequenceLog: List[Log] => Log = listTraversable.sequence(logMonoid)
    assertEquals(log(1) ++ log(2), sequenceLog(List(log(1), log(2))))
  }

  @Test def monoidsActAsConstantApplicatives(): Unit = {
    assertEquals("ab", stringMonoid.op(("a", "b")))
    // result drops 5 and yields the monoid's identity.
    assertEquals("", stringMonoid.result(5))
    assertEquals("ab", stringMonoid.product2(("a", "b")))
    assertEquals(Nil, logMonoid.e)
    assertEquals(log(1) ++ log(2), logMonoid.map2(add)((log(1), log(2))))
  }

  @Test def naturalTransformationsCompose(): Unit = {
    val toList = new (Option -> List) { def __[Z] = (o: Option[Z]) => o.toList }
    assertEquals(List(1), (ι[Option] >-> toList).__(Some(1)))
    // κ("c") ignores its input and always gives "c".
    assertEquals("c", κ("c").__[Int](5))
    assertEquals(Some(1), optionApplicative.η.__(1))
    assertEquals(Identity(1), identityMonad.μ.__(Identity(Identity(1))))
  }

  @Test def printersShowALoggedResult(): Unit = {
    val out = new java.io.ByteArrayOutputStream
    // Console.withOut captures what show prints, and the expected text fixes all three sections.
    Console.withOut(out)(show((List(1), log("a"))))
    assertEquals("---- printResult----\nresult = List(1)\n----- printAll -----\n[info] a\nresult = List(1)\n" +
      "----- printLog -----\n[info] a\n", out.toString)
  }

  @Test def combinatorsBuildFunctions(): Unit = {
    // The curried function gets the input 3 and inc of it, 4, giving 12.
    assertEquals(12, s[Int, Int, Int](inc, z => y => z * y)(3))
    assertEquals(1, (i[Int] >=> k[Int, Int](1))(5))
    // The argument given second comes first in the pair.
    assertEquals((1, 2), mkProduct(2)(1))
    assertEquals((4, 6), product(inc, (_: Int) * 2)(3))
    assertEquals((2, "x"), left[Int, String, Int](inc)((1, "x")))
    assertEquals(2, apply((inc, 1)))
    assertEquals(3, ((_: Unit) => 3) applyToUnit)
    // foldr with cons rebuilds the list in its original order.
    assertEquals(List(1, 2), List(1, 2).foldr(Nil: List[Int])(cons))
  }
}
