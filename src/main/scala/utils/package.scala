/**
 * Builds functions point-free from small combinators: identity, constant and S-style application,
 * left-to-right composition with >=>, pairing and projection over tuples, and case analysis over
 * Either. A result travels as a (value, log) pair whose log is a list of strings, and the print
 * helpers split that pair and write to standard output. No state is shared.
 */
package object utils {

  def i[Z]: Z => Z = (z => z) //   identity              1 -> Z / identity morphism, element selection 
  
  def k[Z, Y](y: Y): Z => Y = _ => y   // const                 constant, weakening
  
  def s[Z, Y, X](z2y: Z => Y, z_2_y2x: Z => (Y => X)): Z => X =
    // Both functions get the same z: with z2y = _ + 1 and z_2_y2x = z => y => z * y, input 3 gives
    // 3 * 4 = 12.
    z => z_2_y2x(z)(z2y(z))      // apply, composition, strong sequencing
  
  implicit class FunctionOps[-Z, +Y](z2y: Z => Y) {
    def >=>[X](y2x: Y => X): Z => X = z2y andThen y2x
  }

  implicit class UnitFunctionOps[+Y](u2y: Unit => Y) {
    /**
     * A val, so u2y runs once when the wrapper is built, not on each read.
     */
    val applyToUnit: Y = u2y(())
  }
  
  
  
  type Id[+X] = X

  type Product[+Z, +Y] = (Z, Y)

  /**
   * Arguments arrive reversed: mkProduct(1)("a") yields ("a", 1).
   */
  def mkProduct[Z, Y]: Y => Z => Product[Z, Y] = y => z => (z, y)
  
  def leftPrj[Z, Y]  : Product[Z, Y] => Z = { case (z, _) => z }  // fst
  def rightPrj[Z, Y] : Product[Z, Y] => Y = { case (_, y) => y }  // snd
  
  def dup[Z]: Z => Product[Z, Z] = z => (z, z)         // copy
  
  def left[Z, Y, X](z2x: Z => X): Product[Z, Y] => Product[X, Y] = {
      case (z, y) => (z2x(z), y)
  }
  
  def right[Z, Y, W](y2w: Y => W): Product[Z, Y] => Product[Z, W] = {
      case (z, y) => (z, y2w(y))
  }
  
  def both[Z, Y, X, W](z2x: Z => X, y2w: Y => W): Product[Z, Y] => Product[X, W] = {
      case (z, y) => (z2x(z), y2w(y))
  }
  
  def product[Z, Y, X](z2y: Z => Y, z2x: Z => X): Z => Product[Y, X] =
    // For product(_ + 1, _ * 2) on 3, dup gives (3, 3) and both gives (4, 6).
    dup[Z] >=> both(z2y, z2x)
  
  def apply[Z, Y]: Product[Z => Y, Z] => Y = {
    case (z2y, z) => z2y(z)
  }
  

  type Sum[+Z, +Y] = Either[Z, Y]

  def sum[Z, Y, X](z2x: Z => X, y2x: Y => X): Sum[Z, Y] => X = {
    case Left(z)  => z2x(z)
    case Right(y) => y2x(y)
  }
  

  
  type Log             = List[String]

  /**
   * Each entry ends in its own newline, so joining with an empty separator prints one entry per
   * line.
   */
  def log[Z](z: Z): Log = List(s"[info] $z\n")   // unit of the writer monad / pure computation / return

  type WithLog[+Z]     = Product[Z, Log]
  

  
  def printAll[W[+_], Z]: WithLog[Z] => Unit = {
    case (result, log) =>
      println(s"${log mkString ""}result = $result")
  }

  def printResult[W[+_], Z]: WithLog[Z] => Unit = {
    case (result, _) =>
      println(s"result = $result")
  }

  def printLogEntries[W[+_], Z]: WithLog[Z] => Unit = {
    case (_, log) =>
      print(s"${log mkString ""}")
  }

  /**
   * The same pair is printed three ways, so its log entries appear twice.
   */
  def show[Z](w_zs: WithLog[List[Z]]): Unit = {
    println("---- printResult----")
    printResult(w_zs)
    println("----- printAll -----")
    printAll(w_zs)

    println("----- printLog -----")
    printLogEntries(w_zs)
  }
  
}
