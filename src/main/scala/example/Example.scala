package example

import flatmapthatshit._
import flatmapthatshitInstances._
import utils._

// A caller of the library: a List traversed with a logged step, then a List traversed through Option.
object Example {
  def main(args: Array[String]): Unit = {
    import MonadObject._
    val double: Int => WithLog[Int] = x => loggerMonad.log(s"doubled $x").map(_ => x * 2)
    show(listTraversable.traverse(double).apply(List(1, 2, 3)))

    val parse: String => Option[Int] = s => scala.util.Try(s.toInt).toOption
    println(listTraversable.traverse(parse).apply(List("1", "x", "3")))
  }
}
