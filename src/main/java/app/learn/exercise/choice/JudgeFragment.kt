package app.learn.exercise.choice

/** A true-or-false question: one choice between its two options. */
class JudgeFragment : SingleChoiceFragment()
