import flatmapthatshit._
import utils._

package object flatmapthatshitInstances {

  /**
   * Identity
   */

  case class Identity[+Z](value: Z)

  implicit val identityApplicative: Applicative[Identity] = new Applicative[Identity] {
    val η = new (Id -> Identity) {def __[Z] = z => Identity(z)}

    override def map[Z, Y](z2y: Z => Y): Identity[Z] => Identity[Y] = {
      case Identity(z) => Identity(z2y(z))
    }

    override def product2[Z, Y]: ((Identity[Z], Identity[Y])) => Identity[(Z, Y)] = {
      case (Identity(z), Identity(y)) => Identity((z, y))
    }
  }

  type ~~>[-Z, +Y] = Z => Identity[Y]

  implicit val identityArrow: Arrow[~~>] = new Arrow[~~>] {
    def identity[Z]: Z ~~> Z = z => Identity(z)

    def >~>[Z, Y, X](zmy: Z ~~> Y, ymx: Y ~~> X): Z ~~> X = {
      z =>
        // This extraction always matches, because Identity has exactly one field.
        val Identity(y) = zmy(z)
        ymx(y)
    }

    def arrow[Z, Y](z2y: Z => Y): Z ~~> Y = z => Identity(z2y(z))

    override def flatDefine[Z, Y, X](zmy: Z ~~> Y): ((Z, Y) ~~> X) => (Z ~~> X) =
      zymx => z => {
        val Identity(y) = zmy(z)
        zymx(z, y)
      }
  }

  implicit val identityKleisliArrow: KleisliArrow[Identity] = new KleisliArrow[Identity] {
    override def map[Z, Y](z2y: Z => Y): Identity[Z] => Identity[Y] = {
      case Identity(z) => Identity(z2y(z))
    }

    def identity[Z]: Z ~~> Z = z => Identity(z)

    def >~>[Z, Y, X](zmy: Z ~~> Y, ymx: Y ~~> X): Z ~~> X = {
      z =>
        val Identity(y) = zmy(z)
        ymx(y)
    }

    def arrow[Z, Y](z2y: Z => Y): Z ~~> Y = z => Identity(z2y(z))

    override def flatDefine[Z, Y, X](zmy: Z ~~> Y): ((Z, Y) ~~> X) => (Z ~~> X) =
      zymx => z => {
        val Identity(y) = zmy(z)
        zymx(z, y)
      }
  }

  implicit val identityMonad = new Monad[Identity] {
    type IdentityIdentity[+Z] = Identity[Identity[Z]]

    override val η = new (Id -> Identity) {def __[Z] = z => Identity(z)}

    override val μ = new (IdentityIdentity -> Identity) {def __[Z] = {case Identity(Identity(z)) => Identity(z)}}

    override def map[Z, Y](z2y: Z => Y): Identity[Z] => Identity[Y] = {
      case Identity(z) => Identity(z2y(z))
    }
  }

  /**
   * Logging
   */

  class ListMonoid[Z] extends Monoid[List[Z]] {
    override val e = Nil : List[Z] // identity

    /**
     * Concatenation is associative with Nil as the unit. Because it is not commutative, the order
     * of the arguments fixes the order of the log entries.
     */
    override val op = {case (zs1, zs2) => zs1 ::: zs2} : Product[List[Z], List[Z]] => List[Z] // composition
  }

  implicit val logMonoid: Monoid[Log] = new ListMonoid[String]

  abstract class Logger[M[+_]] extends Writer[Log, M]()(logMonoid) {
    // record z in the log, with a Unit result
    def log[Z]: Z => M[Unit] = z => write(utils.log(z))
  }

  abstract class LoggerApplicative[M[+_]] extends Logger[M] with Applicative[M]

  object LoggerApplicative{def apply[M[+_] : LoggerApplicative] = implicitly[LoggerApplicative[M]]}

  type ===>[-Z, +Y] = Z => WithLog[Y]

  /**
   * These implicits live inside an object, so they apply only where its members are imported.
   */
  object ApplicativeObject {
    implicit val loggerApplicative: LoggerApplicative[WithLog] = // WithLog is a Logger Applicative
      new LoggerApplicative[WithLog] {
        val η = new (Id -> WithLog) {def __[Z] = z => (z, logMonoid.e)} // pair with the empty log
    
        // This records s as the log of a Unit result.
        val write = s => ((), s)

        override def map[Z, Y](z2y: Z => Y): WithLog[Z] => WithLog[Y] = {
          utils.left(z2y)
        }

        override def product2[Z, Y]: ((WithLog[Z], WithLog[Y])) => WithLog[(Z, Y)] = {
          // The left log sz precedes the right log sy in the combined log.
          case ((z, sz), (y, sy)) => ((z, y), logMonoid.op(sz, sy)) // monoidally add logs
        }
      }
  }

  abstract class LoggerMonad[M[+_]] extends Logger[M] with Monad[M]

  object LoggerMonad{def apply[M[+_] : LoggerMonad] = implicitly[LoggerMonad[M]]}

  abstract class LoggerArrow[~>[-_, +_]] extends WriterArrow[Log, ~>]()(logMonoid) {
    // record z in the log, with a Unit result
    def log[Z]: Z ~> Unit
  }

  abstract class LoggerKleisliArrow[M[+_]] extends Logger[M] with KleisliArrow[M]

  object LoggerKleisliArrow{def apply[M[+_] : LoggerKleisliArrow] = implicitly[LoggerKleisliArrow[M]]}

  object ArrowObject {
    implicit val loggerArrow: LoggerArrow[===>] = // (a ===> b) is a Logger Arrow
      new LoggerArrow[===>] {
        // a log as a Unit result carrying it
        val write = s => ((), s)

        def identity[Z]: Z ===> Z = z => (z, logMonoid.e) // pair with the empty log

        // zmy runs before ymx, so its log s comes first: logs List("a") then List("b") give
        // List("a", "b").
        def >~>[Z, Y, X](zmy: Z ===> Y, ymx: Y ===> X): Z ===> X = {
          z =>
            val (y, s) = zmy(z)
            val (x, t) = ymx(y)
            (x, logMonoid.op(s, t)) // monoidally add logs
        }

        def arrow[Z, Y](z2y: Z => Y): Z ===> Y = z => (z2y(z), logMonoid.e) // pair with the empty log

        // The second arrow receives both the original input z and the intermediate y. The logs
        // join in the order the two steps run.
        override def flatDefine[Z, Y, X](zmy: Z ===> Y): ((Z, Y) ===> X) => (Z ===> X) =
          zymx => z => {
            val (y, s) = zmy(z)
            val (x, t) = zymx(z, y)
            (x, logMonoid.op(s, t)) // monoidally add logs
          }

        // record z in the log, with a Unit result
        def log[Z]: Z => WithLog[Unit] = z => write(utils.log(z))
      }
  }

  object KleisliArrowObject {
    implicit val loggerKleisliArrow: LoggerKleisliArrow[WithLog] = // WithLog is a Logger Kleisli Arrow
      new LoggerKleisliArrow[WithLog] {
        // a log as a Unit result carrying it
        val write = s => ((), s)

        override def map[Z, Y](z2y: Z => Y): WithLog[Z] => WithLog[Y] = {
          utils.left(z2y)
        }

        def identity[Z]: Z ===> Z = z => (z, logMonoid.e) // pair with the empty log

        def >~>[Z, Y, X](zmy: Z ===> Y, ymx: Y ===> X): Z ===> X = {
          z =>
            val (y, s) = zmy(z)
            val (x, t) = ymx(y)
            (x, logMonoid.op(s, t)) // monoidally add logs
        }

        def arrow[Z, Y](z2y: Z => Y): Z ===> Y = z => (z2y(z), logMonoid.e) // pair with the empty log

        override def flatDefine[Z, Y, X](zmy: Z ===> Y): ((Z, Y) ===> X) => (Z ===> X) =
          zymx => z => {
            val (y, s) = zmy(z)
            val (x, t) = zymx(z, y)
            (x, logMonoid.op(s, t)) // monoidally add logs
          }
      }
  }

  object MonadObject {
    /**
     * The refinement ascription after the instance keeps the WithLogWithLog member visible in
     * loggerMonad's type.
     */
    implicit val loggerMonad =  // WithLog is a Logger Monad
      new LoggerMonad[WithLog] {
        type WithLogWithLog[+Z] = WithLog[WithLog[Z]]

        override val η = new (Id -> WithLog) {def __[Z] = z => (z, logMonoid.e)} // pair with the empty log

        // join for the writer monad - needs to monoidally add inner and outer WithLogs
        override val μ = new (WithLogWithLog -> WithLog) {
          // The outer log s1 goes before the inner log s2, so ((3, List("b")), List("a")) joins to
          // (3, List("a", "b")). List concatenation is not commutative, so swapping the arguments
          // would reorder the log.
          def __[A] = {case ((z, s2), s1) => (z, logMonoid.op(s1, s2))} : WithLog[WithLog[A]] => WithLog[A] // monoidally add inner and outer logs
        }

        val write = s => ((), s)
        override def map[Z, Y](z2y: Z => Y): WithLog[Z] => WithLog[Y] = {
          utils.left(z2y)
        }
      } : LoggerMonad[WithLog] {type WithLogWithLog[+Z] = WithLog[WithLog[Z]]}
  }

  /**
   * Option
   */

  implicit val optionApplicative: Applicative[Option] = new Applicative[Option] {
    val η = new (Id -> Option) {def __[Z] = z => Some(z)}
    
    override def map[Z, Y](z2y: Z => Y): Option[Z] => Option[Y] = {
      case Some(z) => Some(z2y(z))
      case None => None
    }
    
    override def product2[Z, Y]: ((Option[Z], Option[Y])) => Option[(Z, Y)] = {
      // Some(z, y) builds Some((z, y)). If either side is None, the result is None.
      case (Some(z), Some(y)) => Some(z, y)
      case _ => None
    }
  }

  /**
   * Traversables
   */

  implicit val stringMonoid: Monoid[String] = new Monoid[String] {
    val e = "" // identity
    
    // The same rules hold for strings: "" is the unit, and s comes before t.
    val op = {case (s, t) => s"$s$t"} : Product[String, String] => String // composition
  }

  def cons[Z] : Product[Z, List[Z]] => List[Z] = {case (z, zs) => z :: zs}

  implicit class ListOps[Z](zs: List[Z]) {
    /**
     * This adapts foldRight to take an op on a pair. The last element is combined first.
     */
    def foldr[Y](y: Y)(op: Product[Z, Y] => Y) = zs.foldRight(y){case (z, y) => op(z, y)}
  }

  implicit val listFunctor = new Functor[List] {
    def map[Z, Y](z2y: Z => Y): List[Z] => List[Y] = {
      zs => zs map z2y
    }
  }
  
  implicit val listTraversable = new Traversable[List] {
    override def traverse[M[+_] : Applicative, Z, Y](z2my: Z => M[Y]): List[Z] => M[List[Y]] = {
      // An empty list yields result(Nil). The right fold starts from the last element, and cons
      // prepends, so the rebuilt list keeps the input order.
      zs => (zs foldr Applicative[M].result[List[Y]](Nil))(utils.left[Z, M[List[Y]], M[Y]](z2my) >=> Applicative[M].map2(cons[Y]))
    }
  }
}
