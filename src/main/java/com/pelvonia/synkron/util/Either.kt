package com.pelvonia.synkron.util

/**
 * The Either type represents values with two possibilities: a value of type Either<L, R> is
 * either [Either.Left] or [Either.Right]. The left-value and right-value can be any types.
 *
 * **Example: Representing validation success and failure**
 *
 * `fun validate(text: String): Either<ValidationError, Text> { ... }`
 *
 */
sealed class Either<out L, out R> {
    /**
     * Nothing plus covariance lets a Left stand in for any Either<L, R>.
     */
    class Left<out L>(val left: L) : Either<L, Nothing>()
    class Right<out R>(val right: R) : Either<Nothing, R>()
}

/**
 * Folds both cases into one result; the sealed class makes the when exhaustive.
 */
fun <L, R, Ret> Either<L, R>.either(left: (L) -> Ret, right: (R) -> Ret): Ret = when (this) {
    is Either.Left -> left(this.left)
    is Either.Right -> right(this.right)
}
