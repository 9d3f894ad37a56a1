/**
 * Defines a small hierarchy of type classes (functor, applicative, monoid, category, arrow,
 * Kleisli arrow, monad, traversable) along with natural transformations, companion summoners and
 * implicit syntax classes. Most operations are defaults derived from a few others: applicative map
 * goes through app and product2, monad map, flatMap and μ refer to each other, and arrow
 * flatDefine relies on rightApply. A concrete instance must therefore override enough members to
 * break each cycle. The implicit classes at the end look up the instance for a value's type
 * constructor and forward to it, giving values methods such as map, flatMap and >~>.
 */
package object flatmapthatshit
{
  import language.higherKinds
  import language.implicitConversions

  import utils._

  trait Functor[M[+_]]
  { ftor =>
    def map[Z, Y](z2y: Z => Y): M[Z] => M[Y]

    /**
     * Names the Kleisli function type Z => M[Y] for this functor; the Kleisli arrow and monad
     * signatures below are written with it.
     */
    type ==>[-Z, +Y] = Z => M[Y]

    def kMap[Z, Y](y: Y): M[Z] => M[Y] = map(k(y))
    def seq[Z, Y](y: Y): M[Z] => M[Y] = kMap(y)
  }

  // natural transformation from M to N
  trait ->[M[+_], N[+_]]
  { nat =>
    def __[Z]: M[Z] => N[Z]

    /**
     * Composes two transformations componentwise: at each Z the M to N component is chained with
     * >=> to the N to O component.
     */
    def >->[O[+_]](`n->o`: N -> O) = new (M -> O)
    {
      def __[Z] = nat.__[Z] >=> `n->o`.__[Z]
    }
  }

  def ι[M[+_]] = new (M -> M)
  {
    def __[Z] = i[M[Z]]
  }

  /**
   * Builds a transformation from Id into the constant type constructor that yields M at every Z;
   * its component is k(m).
   */
  def κ[M](m: M) = new ( Id -> ({type K[+Z] = M})#K )
  {
    def __[Z] = k(m)
  }

  trait Applicative[M[+_]] extends Functor[M]
  { amon =>

    /**
     * map, app and product2 are defined through one another, so an instance must override map and
     * at least one of app or product2, or calls will recurse without end.
     */
    override def map[Z, Y](z2y: Z => Y): M[Z] => M[Y] =
      x => app[Z, Y]((result(z2y), x))

    /**
     * Pairs the wrapped function with the wrapped argument through product2, then maps apply over
     * the pair.
     */
    def app[Z, Y]: ((M[Z => Y], M[Z])) => M[Y] = product2[Z => Y, Z] >=> map(apply[Z, Y])

    /**
     * Instances supply η, and result reads its component, so overriding η is enough to define
     * result.
     */
    val η: Id -> M
    def result[Z]: Z => M[Z] = η.__[Z]

    def map2[Z, Y, X](zy2x: ((Z, Y)) => X): ((M[Z], M[Y])) => M[X] = product2[Z, Y] >=> map(zy2x)

    /**
     * Maps mz into curried pairing functions and feeds them, with my, to app, so effects of mz
     * come before those of my.
     */
    def product2[Z, Y]: ((M[Z], M[Y])) => M[(Z, Y)] = { case (mz, my) => app[Y, (Z, Y)]((map((z: Z) => (y: Y) => (z, y))(mz), my)) }
    def and[Z, Y]: ((M[Z], M[Y])) => M[(Z, Y)] = product2[Z, Y]
  }

  trait Monoid[M]
    extends Applicative[ ({type K[+Z] = M})#K ]
  { mon =>
    type K_M[+Z] = M

    /**
     * z2y is never used, because the constant functor holds no element to transform.
     */
    override def map[Z, Y](z2y: Z => Y) = i[M]

    val e: M
    val op: ((M, M)) => M

    override val η = new (Id -> K_M)
    {
      def __[Z] = k(e)
    }

    /**
     * With product2 set to op, app and map2 also reduce to combining the two monoid values with
     * op.
     */
    override def product2[Z, Y] = op
  }

  trait Category[~>[-_, +_]]
  { cat =>

    def identity[Z]: Z ~> Z

    /**
     * Composition runs zmy first and then ymx on its output.
     */
    def >~>[Z, Y, X](zmy: Z ~> Y, ymx: Y ~> X): Z ~> X
  }

  trait Arrow[~>[-_, +_]]
    extends Category[~>]
  { arr =>
    def arrow[Z, Y](z2y: Z => Y): Z ~> Y

    /**
     * Duplicates the input, runs zmy on the right copy and passes the pair to zymx, so zymx sees
     * the original input beside the result. Traced with ordinary functions and zmy = length: "ab"
     * becomes ("ab","ab"), then ("ab",2).
     */
    def flatDefine[Z, Y, X](zmy: Z ~> Y): ((Z, Y) ~> X) => (Z ~> X) =
      zymx => arr.>~>(arr.>~>(duplicate[Z], rightApply[Z, Z, Y]( zmy )), zymx)

    def flatDef[Z, Y, X](zmy: Z ~> Y): (Y ~> (Z => X)) => (Z ~> X) =
      // Like flatDefine, but ymz2x returns a function of the original input, and applyApply
      // applies that function to the copy kept on the left.
      ymz2x => arr.>~>(arr.>~>(duplicate[Z], rightApply[Z, Z, Z => X]( arr.>~>(zmy, ymz2x) )), applyApply[Z, X])

    def define[Z, Y, X](z2y: Z => Y): ((Z, Y)  ~>  X) => (Z ~> X) = flatDefine(arrow(z2y))

    def `def`[Z, Y, X](z2y: Z => Y): (Y  ~>  (Z => X)) => (Z ~> X) = flatDef(arrow(z2y))

    def kDefine[Z, Y, X](y: Y): ((Z, Y)  ~> X) => (Z ~> X) = define(k(y))

    def kDef[Z, Y, X](y: Y): (Y ~> (Z => X)) => (Z ~> X) = `def`(k(y))

    def value[Z, Y, X](y: Y) = kDefine[Z, Y, X](y)

    def `val`[Z, Y, X](y: Y) = kDef[Z, Y, X](y)

    def leftProjection[Z, Y]: (Z, Y) ~> Z = arrow(leftPrj)

    def rightProjection[Z, Y]: (Z, Y) ~> Y = arrow(rightPrj)

    def duplicate[Z]: Z ~> (Z, Z) = arrow(dup)

    def kArrow[Z, Y](y: Y): Z ~> Y = arrow(k(y))

    def ignore[Z]: Z ~> Unit = kArrow(())

    def leftArrow[Z, Y, X](z2x: Z => X): (Z, Y) ~> X = arrow
    { case (z, _) => z2x(z) }

    def rightArrow[Z, Y, W](y2w: Y => W): (Z, Y) ~> W = arrow
    { case (_, y) => y2w(y) }

    def applyApply[Z, Y]: (Z, Z => Y) ~> Y = arrow
    { case (z, z2y) => z2y(z) }

    def ignoreUnit[Z]: (Unit, Z) ~> Z = arrow
    { case (_, z) => z }

    def ignoreUnit2[Z, Y]: ((Unit, Z), Y) ~> (Z, Y) = arrow
    { case ((_, z), y) => (z, y) }

    /**
     * Projects out the left element, runs zmx on it, and rebuilds (x, y) from the retained pair.
     */
    def leftApply[Z, Y, X](zmx: Z ~> X): (Z, Y) ~> (X, Y) =
      flatDefine[(Z, Y), X, (X, Y)]( arr.>~>(arrow(leftPrj[Z, Y]), zmx) )
      {
        arrow
        { case ( (_, y), x ) => (x, y) }
      }

    /**
     * flatDefine calls rightApply and rightApply calls flatDefine, so a concrete arrow must
     * override one of them.
     */
    def rightApply[Z, Y, W](ymw: Y ~> W): (Z, Y) ~> (Z, W) =
      flatDefine[(Z, Y), W, (Z, W)]( arr.>~>(arrow(rightPrj[Z, Y]), ymw) )
      {
        arrow
        { case ( (z, _), w ) => (z, w) }
      }

    def bothApply[Z, Y, X, W](zmx: Z ~> X, ymw: Y ~> W): (Z, Y) ~> (X, W) =
      // Runs the left arrow before the right, which fixes the order of effects for Kleisli arrows.
      arr.>~>(leftApply[Z, Y, X](zmx), rightApply[X, Y, W](ymw))
  }

  trait KleisliArrow[M[+_]]
    extends Arrow[ ({type K[-Z, +Y] = Z => M[Y]})#K ]
      with Applicative[M]
  { marr =>

    def kFlatDefine[Z, Y, X](my: M[Y]): ((Z, Y)  ==>  X) => (Z ==> X)  =  flatDefine(k(my))

    def kFlatVal[Z, Y, X](my: M[Y]): (Y ==> (Z => X)) => (Z ==> X)  =  flatDef(k(my))

    def flatValue[Z, Y, X](my: M[Y]): ((Z, Y)  ==>  X) => (Z ==> X) = kFlatDefine(my)

    def flatVal[Z, Y, X](my: M[Y]): (Y ==> (Z => X)) => (Z ==> X) = kFlatVal(my)

    /**
     * In Monad, arrow is built from result, which reads this η, so a monad must override η or
     * arrow to avoid a cycle.
     */
    override val η = new (Id -> M)
    {
      def __[Z] = arrow(i[Z])
    }

    override def product2[Z, Y]: ((M[Z], M[Y])) ==> (Z, Y) =
    {
       case (mz, my) =>
        // Threads mz and then my through flatValue, so mz's effects come first; ignoreUnit2 drops
        // the Unit input before the pair is returned.
        flatValue[Unit, Z, (Z, Y)](mz)( flatValue[(Unit, Z), Y, (Z, Y)](my)( ignoreUnit2[Z, Y] ) ) applyToUnit
    }
  }

  trait Monad[M[+_]]
    extends KleisliArrow[M]
  { mon =>

    def flatMap[Z, Y](zmy: Z => M[Y]): M[Z] => M[Y] =
      // flatMap, map and μ are defined through one another, so an instance must override flatMap,
      // or both map and μ.
      map(zmy) >=> μ.__

    type MM[+Z] = M[M[Z]]

    /**
     * A val, but flatMap runs only when a component is called, so overrides of flatMap are already
     * in place.
     */
    val μ: MM -> M = new (MM -> M)
    {
      def __[Z] = flatMap(i[M[Z]])
    }

    def join[Z]: M[M[Z]] => M[Z] = μ.__[Z]

    def kFlatMap[Z, Y](my: M[Y]) = flatMap[Z, Y](k(my))

    def sum2[Z, Y, X]: ((Z => M[X], Y => M[X])) => M[Sum[Z, Y]] => M[X] =
    {
      case (z2mx, y2mx) => flatMap(sum(z2mx, y2mx))
    }

    def flatSeq[Z, Y](my: M[Y]): M[Z] => M[Y] = kFlatMap(my)

    def or[Z, Y, X]: ((Z => M[X], Y => M[X])) => M[Sum[Z, Y]] => M[X]  =  sum2[Z, Y, X]

    override def map[Z, Y](z2y: Z => Y): M[Z] => M[Y] = flatMap(z2y >=> result[Y])

    override def product2[Z, Y]: ((M[Z], M[Y])) => M[(Z, Y)] =
    {
      case (mz, my) =>
        // Sequences mz's effects before my's, giving the same order as the applicative default.
        flatMap( (z: Z) => flatMap( (y: Y) => result[(Z, Y)]((z, y)) )(my) )(mz)
    }

    override def identity[Z]: Z ==> Z = result[Z]

    /**
     * Kleisli composition: the output of zmy is flatMapped into ymx.
     */
    override def >~>[Z, Y, X](zmy: Z ==> Y, ymx: Y ==> X): (Z ==> X) = zmy >=> flatMap(ymx)

    override def arrow[Z, Y](z2y: Z => Y): (Z ==> Y) = z2y >=> result

    override def flatDefine[Z, Y, X](z2y: Z ==> Y): (((Z, Y)  ==>  X) => (Z ==> X)) =
      // Combines z2y with a step that flatMaps each y into zymx, paired with the same z.
      zymx => s(z2y, z => flatMap( (y: Y) => zymx( (z, y) ) ))
  }

  abstract class Traversable[T[+_]: Functor]
  {
    /**
     * traverse and σ call each other, so an instance must override one of them.
     */
    def traverse[M[+_]: Applicative, Z, Y](zmy: Z => M[Y]): T[Z] => M[T[Y]] =
      Functor[T].map(zmy) >=> σ[M, Z].__[Y]

    def σ[M[+_]: Applicative, Z]: (({type L[+X] = T[M[X]]})#L -> ({type R[+X] = M[T[X]]})#R)  =
      new (({type L[+X] = T[M[X]]})#L -> ({type R[+X] = M[T[X]]})#R)
      {
        def __[Z]: T[M[Z]] => M[T[Z]] = traverse(i[M[Z]])
      }

    def sequence[M[+_]: Applicative, Z]: T[M[Z]] => M[T[Z]] = σ[M, Z].__[Z]

    // a monoid is used as the applicative of its constant functor
    def traverse[M: Monoid, Z](z2m: Z => M): T[Z] => M = traverse[({type K[+Z] = M})#K, Z, M](z2m)

    /**
     * Sequencing over the constant functor combines every element with the monoid's op, starting
     * from its e.
     */
    def sequence[M: Monoid, Z]: T[M] => M = σ[({type K[+Z] = M})#K, Z].__[Z]
  }

  abstract class Writer[Mon: Monoid, M[+_]]
  {
    /**
     * write lifts a monoid value into M, carrying no result beyond Unit.
     */
    val write: Mon => M[Unit]
  }

  abstract class WriterApplicative
    [
      Mon: Monoid,
      M[+_]
    ]
    extends Writer[Mon, M]
      with Applicative[M]

  abstract class WriterArrow
    [
      Mon: Monoid,
      ~>[-_, +_]
    ]
    extends Arrow[~>]
  {
    val write: Mon ~> Unit
  }

  abstract class WriterKleisliArrow
    [
      Mon: Monoid,
      M[+_]
    ]
    extends
      Writer[Mon, M]
        with KleisliArrow[M]

  abstract class WriterMonad
    [
      Mon: Monoid,
      M[+_]
    ]
    extends Writer[Mon, M]
      with Monad[M]

  object Functor
  {
    /**
     * Each summoner returns the implicit instance in scope, so the syntax classes below can reach
     * it by type constructor alone.
     */
    def apply[M[+_]: Functor]: Functor[M] = implicitly
  }

  object Applicative
  {
    def apply[M[+_]: Applicative]: Applicative[M] = implicitly
  }

  object Arrow
  {
    def apply[~>[-_, +_]: Arrow]: Arrow[~>] = implicitly
  }

  object KleisliArrow
  {
    def apply[M[+_]: KleisliArrow]: KleisliArrow[M] = implicitly
  }

  object Monad
  {
    def apply[M[+_]: Monad]: Monad[M] = implicitly
  }

  object Traversable
  {
    def apply[T[+_]: Traversable]: Traversable[T] = implicitly
  }

  implicit class FunctorOps[M[+_]: Functor, +Z](mz: M[Z])
  {
    def map[Y](z2y: Z => Y): M[Y] = Functor[M].map(z2y)(mz)

    def kMap[Y](y: Y): M[Y] = Functor[M].kMap(y)(mz)

    def seq[Y](y: Y): M[Y] = Functor[M].seq(y)(mz)
  }

  implicit class ApplicativeOps[M[+_]: Applicative, +Z](mz: M[Z])
  {
    def product2[Y](my: M[Y]): M[(Z, Y)] = Applicative[M].product2[Z, Y]((mz, my))

    def and[Y](my: M[Y]): M[(Z, Y)] = Applicative[M].and[Z, Y]((mz, my))

    /**
     * The receiver is the argument and m_z2y the wrapped function, matching the pair order app
     * expects.
     */
    def app[Y](m_z2y: M[Z => Y]): M[Y] = Applicative[M].app[Z, Y]((m_z2y, mz))

    def map2[Y, X](zy2x: ((Z, Y)) => X): M[Y] => M[X] = my => Applicative[M].map2(zy2x)((mz, my))
  }

  implicit class ArrowArrowOps[~>[-_, +_]: Arrow, -Z, +Y](zmy: Z ~> Y)
  {
    def >~>[X](ymx: Y ~> X): (Z ~> X) = Arrow[~>].>~>(zmy, ymx)
    /**
     * ZZ lets the caller narrow the input type while reusing an arrow that accepts the wider Z.
     */
    def flatDefine[X, ZZ <: Z]: ((ZZ, Y) ~> X) => (ZZ ~> X) = Arrow[~>].flatDefine[ZZ, Y, X](zmy)
    def flatDef[X, ZZ <: Z]: (Y ~> (ZZ => X)) => (ZZ ~> X) = Arrow[~>].flatDef[ZZ, Y, X](zmy)
    def leftApply[X]: (Z, X) ~> (Y, X) = Arrow[~>].leftApply(zmy)
    def rightApply[X]: (X, Z) ~> (X, Y) = Arrow[~>].rightApply(zmy)
  }

  implicit class ArrowFunctionOps[~>[-_, +_]: Arrow, -Z, +Y](z2y: Z => Y)
  {
    def define[X, ZZ <: Z]: ((ZZ, Y) ~> X) => (ZZ ~> X) = Arrow[~>].define[ZZ, Y, X](z2y)
    def `def`[X, ZZ <: Z]: (Y ~> (ZZ => X)) => (ZZ ~> X) = Arrow[~>].`def`[ZZ, Y, X](z2y)
  }

  implicit class ArrowValOps[~>[-_, +_]: Arrow, -Z, +Y](y: Y)
  {
    def value[X, ZZ <: Z]: ((ZZ, Y) ~> X) => (ZZ ~> X) = Arrow[~>].value[ZZ, Y, X](y)
    def `val`[X, ZZ <: Z]: (Y ~> (ZZ => X)) => (ZZ ~> X) = Arrow[~>].`val`[ZZ, Y, X](y)
  }

  implicit class MonadOps[M[+_]: Monad, +Z](mz: M[Z])
  {
    /**
     * These forward to the monad instance, so for-comprehensions over M use Monad.flatMap and
     * FunctorOps.map.
     */
    def flatMap[Y](z2my: Z => M[Y]): M[Y] = Monad[M].flatMap(z2my)(mz)
    def kFlatMap[Y](my: M[Y]): M[Y] = Monad[M].kFlatMap(my)(mz)
    def flatSeq[Y](my: M[Y]): M[Y] = Monad[M].flatSeq(my)(mz)
  }
}
